package com.cysanor.theflighttracker.features.boardingpass

/**
 * Outcome of a scan, posted to BoardingPassViewModel.flightBoardingPass. NoOp is posted after a
 * result has been shown, so it is not shown again.
 */
enum class SuccessCode {
    Success, Fail, NoOp
}
