package com.cysanor.gdpr

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager

/**
 * The consent dialog: one page per state of the bundle's GDPRStateMachine, with the texts that
 * GDPRStateMachine.consentDataHashMap holds for that state. The answer is stored as a boolean
 * preference under the bundle's consentKey.
 */
class GDPRDialogFragment : DialogFragment(), GDPRViewPagerListener {

    companion object {
        const val CONSENT_BUNDLE = "consent_bundle"

        fun createInstance(consentBundle: GDPRConsentBundle): GDPRDialogFragment {
            return GDPRDialogFragment().apply {
                arguments = Bundle().apply { putSerializable(CONSENT_BUNDLE, consentBundle) }
            }
        }

        internal fun showState(page: GDPRViewPagerPage, consentBundle: GDPRConsentBundle) {
            GDPRStateMachine.consentDataHashMap[consentBundle.stateMachine!!.state]?.let { page.setData(it) }
        }

        /**
         * Moves the bundle's state machine on by one event and stores the answer once it is given.
         * Returns true when the dialog is to close (the button of a confirmation page).
         */
        internal fun handleEvent(context: Context, consentBundle: GDPRConsentBundle, event: GDPRStateMachine.Event): Boolean {
            val stateMachine = consentBundle.stateMachine ?: GDPRStateMachine().also { consentBundle.stateMachine = it }
            when (stateMachine.state) {
                GDPRStateMachine.State.ConsentConfirmed, GDPRStateMachine.State.NonConsentConfirmed -> return true
                GDPRStateMachine.State.PayQuestion -> if (event == GDPRStateMachine.Event.Accept) {
                    GDPRConsentManager.consentListener.forEach { it.purchase(consentBundle.consentKey!!) }
                }
                else -> {}
            }
            when (stateMachine.nextState(event)) {
                GDPRStateMachine.State.ConsentConfirmed -> storeConsent(context, consentBundle, true)
                GDPRStateMachine.State.NonConsentConfirmed -> storeConsent(context, consentBundle, false)
                else -> {}
            }
            return false
        }

        private fun storeConsent(context: Context, consentBundle: GDPRConsentBundle, consent: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(consentBundle.consentKey, consent).apply()
        }
    }

    private lateinit var page: GDPRViewPagerPage

    private val consentBundle: GDPRConsentBundle
        get() = ViewModelProvider(this).get(GDPRDialogFragmentViewModel::class.java).run {
            data ?: (requireArguments().getSerializable(CONSENT_BUNDLE) as GDPRConsentBundle).also { data = it }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = GDPRConsentManager.isGDPRDismissAllowed(requireContext())
        page = GDPRViewPagerPage(requireContext())
        page.listener = this
        showState(page, consentBundle)
        return page
    }

    private fun onEvent(event: GDPRStateMachine.Event) {
        if (handleEvent(requireContext(), consentBundle, event)) dismiss() else showState(page, consentBundle)
    }

    override fun confirmClick() = onEvent(GDPRStateMachine.Event.Accept)

    override fun rejectClick() = onEvent(GDPRStateMachine.Event.Reject)

    override fun backClick() = onEvent(GDPRStateMachine.Event.Back)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        GDPRConsentManager.consentListener.forEach { it.onClosing() }
    }
}
