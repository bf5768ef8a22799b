/*
 * BarcodeAnalyzer calls this with each accepted, parsed boarding pass.
 */
package com.cysanor.theflighttracker.features.boardingpass

interface CameraCallback{
    fun codeCaptured(boardingPass: MapBoardingPassInfo)
}
