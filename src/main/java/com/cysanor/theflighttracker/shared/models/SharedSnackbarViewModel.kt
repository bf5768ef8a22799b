/*
 * Relays snackbar text: postSnackbarData writes into a private MutableLiveData, and observers read
 * it through the read-only snackbarData.
 */
package com.cysanor.theflighttracker.shared.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedSnackbarViewModel : ViewModel() {

    private val mutableSnackbarData = MutableLiveData<String>()
    val snackbarData : LiveData<String>
        get() = mutableSnackbarData

    public fun postSnackbarData(message : String?) {
        // postValue works from any thread, but values posted before the main thread handles them
        // merge, so only the last one is delivered.
        mutableSnackbarData.postValue(message)
    }

}
