/*
 * Holds a SuccessCode in MutableLiveData that lives as long as this ViewModel, so observers can
 * watch it.
 */
package com.cysanor.theflighttracker.features.boardingpass

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BoardingPassViewModel: ViewModel() {

    val flightBoardingPass:MutableLiveData<SuccessCode> = MutableLiveData<SuccessCode>()
}
