/*
 * Pairs a mutable color int with a mutable float progress.
 */
package com.cysanor.theflighttracker.shared.view

class Segment(var color: Int, var progress: Float)
