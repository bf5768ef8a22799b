/*
 * Runs GDPRDialogFragment's consent flow on android.app fragments by reusing its companion's
 * pager, back-key listener, state display and event handling. Each button or back key becomes a
 * GDPRStateMachine event, and handleEvent either closes the dialog or moves the pager to the new
 * state.
 */
package com.cysanor.gdpr

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

/**
 * The consent dialog of GDPRDialogFragment for screens on the framework's (android.app) fragments.
 */
@Suppress("DEPRECATION")
class GDPRDialogLegacyFragment : DialogFragment(), GDPRViewPagerListener {

    companion object {
        fun createInstance(consentBundle: GDPRConsentBundle): DialogFragment {
            // A new dialog starts the flow at its first question.
            consentBundle.stateMachine = GDPRStateMachine()
            // The bundle, with its fresh state machine, travels in the arguments under the key
            // GDPRDialogFragment reads.
            return GDPRDialogLegacyFragment().apply {
                arguments = Bundle().apply { putSerializable(GDPRDialogFragment.CONSENT_BUNDLE, consentBundle) }
            }
        }
    }

    private lateinit var pager: ViewPager
    /**
     * Read from the arguments once per fragment instance; unlike GDPRDialogFragment, no view model
     * holds it.
     */
    private val consentBundle: GDPRConsentBundle by lazy {
        arguments.getSerializable(GDPRDialogFragment.CONSENT_BUNDLE) as GDPRConsentBundle
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { setOnKeyListener(GDPRDialogFragment.backKeyListener({ consentBundle }, this@GDPRDialogLegacyFragment)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // GDPRConsentManager decides whether the dialog may be dismissed without an answer.
        isCancelable = GDPRConsentManager.isGDPRDismissAllowed(activity)
        pager = GDPRDialogFragment.createPager(activity, this)
        GDPRDialogFragment.showState(pager, consentBundle)
        return pager
    }

    private fun onEvent(event: GDPRStateMachine.Event) {
        // handleEvent returns true only for a confirmation page's button; any other event moves
        // the pager to the state it led to.
        if (GDPRDialogFragment.handleEvent(activity, consentBundle, event)) dismiss()
        else GDPRDialogFragment.showState(pager, consentBundle)
    }

    override fun confirmClick() = onEvent(GDPRStateMachine.Event.Accept)

    override fun rejectClick() = onEvent(GDPRStateMachine.Event.Reject)

    override fun backClick() = onEvent(GDPRStateMachine.Event.Back)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every registered consent listener hears of each close, whether it came from a
        // confirmation page or an allowed cancel.
        GDPRConsentManager.consentListener.forEach { it.onClosing() }
    }
}
