package com.cysanor.gdpr;

import androidx.lifecycle.ViewModel;

/**
 * Simple ViewModel class to pass the data for this dialog between screens.
 */
public class GDPRDialogFragmentViewModel extends ViewModel {
    /**
     * Holds the consent data shared between screens; null until a screen sets it.
     */
    public GDPRConsentBundle data;
}
