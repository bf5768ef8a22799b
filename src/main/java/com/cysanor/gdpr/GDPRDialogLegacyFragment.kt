package com.cysanor.gdpr

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The consent dialog of GDPRDialogFragment for screens on the framework's (android.app) fragments.
 */
@Suppress("DEPRECATION")
class GDPRDialogLegacyFragment : DialogFragment(), GDPRViewPagerListener {

    companion object {
        fun createInstance(consentBundle: GDPRConsentBundle): DialogFragment {
            return GDPRDialogLegacyFragment().apply {
                arguments = Bundle().apply { putSerializable(GDPRDialogFragment.CONSENT_BUNDLE, consentBundle) }
            }
        }
    }

    private lateinit var page: GDPRViewPagerPage
    private lateinit var consentBundle: GDPRConsentBundle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        consentBundle = arguments.getSerializable(GDPRDialogFragment.CONSENT_BUNDLE) as GDPRConsentBundle
        isCancelable = GDPRConsentManager.isGDPRDismissAllowed(activity)
        page = GDPRViewPagerPage(activity)
        page.listener = this
        GDPRDialogFragment.showState(page, consentBundle)
        return page
    }

    private fun onEvent(event: GDPRStateMachine.Event) {
        if (GDPRDialogFragment.handleEvent(activity, consentBundle, event)) dismiss()
        else GDPRDialogFragment.showState(page, consentBundle)
    }

    override fun confirmClick() = onEvent(GDPRStateMachine.Event.Accept)

    override fun rejectClick() = onEvent(GDPRStateMachine.Event.Reject)

    override fun backClick() = onEvent(GDPRStateMachine.Event.Back)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        GDPRConsentManager.consentListener.forEach { it.onClosing() }
    }
}
