package com.cysanor.gdpr

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The consent dialog: a SwipeSetViewPager (swiping off) with one GDPRViewPagerPage per state of
 * the bundle's GDPRStateMachine, showing the texts that GDPRStateMachine.consentDataHashMap holds
 * for that state. The buttons and the back key drive the state machine, and the pager follows it.
 * The answer is stored as a boolean preference under the bundle's consentKey.
 */
class GDPRDialogFragment : DialogFragment(), GDPRViewPagerListener {

    companion object {
        const val CONSENT_BUNDLE = "consent_bundle"

        /** The pages, in the order the flow reaches them. */
        internal val pageStates = listOf(
            GDPRStateMachine.State.ConsentQuestion,
            GDPRStateMachine.State.NonConsentQuestion,
            GDPRStateMachine.State.PayQuestion,
            GDPRStateMachine.State.ConsentConfirmed,
            GDPRStateMachine.State.NonConsentConfirmed
        )

        fun createInstance(consentBundle: GDPRConsentBundle): GDPRDialogFragment {
            // A new dialog starts the flow at its first question.
            consentBundle.stateMachine = GDPRStateMachine()
            return GDPRDialogFragment().apply {
                arguments = Bundle().apply { putSerializable(CONSENT_BUNDLE, consentBundle) }
            }
        }

        internal fun createPager(context: Context, listener: GDPRViewPagerListener): ViewPager =
            SwipeSetViewPager(context).apply {
                setAllowSwipe(false)
                adapter = object : PagerAdapter() {
                    override fun getCount() = pageStates.size

                    override fun instantiateItem(container: ViewGroup, position: Int): Any =
                        GDPRViewPagerPage(context).apply {
                            this.listener = listener
                            GDPRStateMachine.consentDataHashMap[pageStates[position]]?.let { setData(it) }
                            container.addView(this)
                        }

                    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

                    override fun isViewFromObject(view: View, obj: Any) = view === obj
                }
            }

        internal fun showState(pager: ViewPager, consentBundle: GDPRConsentBundle) {
            pager.currentItem = pageStates.indexOf(consentBundle.stateMachine?.state ?: GDPRStateMachine.State.ConsentQuestion).coerceAtLeast(0)
        }

        /** The back key steps the flow back (GDPRStateMachine's Back event) on every page but the first. */
        internal fun backKeyListener(consentBundle: () -> GDPRConsentBundle, listener: GDPRViewPagerListener) =
            DialogInterface.OnKeyListener { _, keyCode, event ->
                val back = keyCode == KeyEvent.KEYCODE_BACK &&
                        consentBundle().stateMachine?.state.let { it != null && it != GDPRStateMachine.State.ConsentQuestion }
                if (back && event.action == KeyEvent.ACTION_UP) listener.backClick()
                back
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

    private lateinit var pager: ViewPager

    private val consentBundle: GDPRConsentBundle
        get() = ViewModelProvider(this).get(GDPRDialogFragmentViewModel::class.java).run {
            data ?: (requireArguments().getSerializable(CONSENT_BUNDLE) as GDPRConsentBundle).also { data = it }
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { setOnKeyListener(backKeyListener({ consentBundle }, this@GDPRDialogFragment)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = GDPRConsentManager.isGDPRDismissAllowed(requireContext())
        pager = createPager(requireContext(), this)
        showState(pager, consentBundle)
        return pager
    }

    private fun onEvent(event: GDPRStateMachine.Event) {
        if (handleEvent(requireContext(), consentBundle, event)) dismiss() else showState(pager, consentBundle)
    }

    override fun confirmClick() = onEvent(GDPRStateMachine.Event.Accept)

    override fun rejectClick() = onEvent(GDPRStateMachine.Event.Reject)

    override fun backClick() = onEvent(GDPRStateMachine.Event.Back)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        GDPRConsentManager.consentListener.forEach { it.onClosing() }
    }
}
