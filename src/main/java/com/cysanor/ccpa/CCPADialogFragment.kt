/*
 * Shows a full-screen, non-cancellable CCPA consent dialog that asks for the user's age bracket
 * and, for the under-16 bracket, an opt-in or opt-out choice. Creating the dialog raises a
 * shown-count in the default shared preferences and sends a show event. Submit or reject then
 * sends a close event, passes a CCPADialogResult to permissionListener and dismisses. The age
 * picker's listener drives setVisibilityOptions, which picks the text and buttons to show, and
 * setButtonState keeps the submit button's enabled flag and colours in step. origin must be set
 * before the dialog is created, because both analytics events read it.
 */
package com.cysanor.ccpa

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

import com.cysanor.gdpr.R
import com.cysanor.impalaanalyticsframework.ConsentDetails
import com.cysanor.impalaanalyticsframework.Flow
import com.cysanor.impalaanalyticsframework.ImpalaConsentAnalytics
import com.cysanor.impalaanalyticsframework.Origin
import com.cysanor.impalaanalyticsframework.Regulation
import com.cysanor.impalaanalyticsframework.RunCounter
import com.cysanor.privacy.PrivacyManager
import com.shawnlin.numberpicker.NumberPicker

class CCPADialogFragment : DialogFragment() {

    /**
     * Set by the caller before showing, or restored from saved state; reading it in onCreateDialog
     * while unset throws UninitializedPropertyAccessException.
     */
    lateinit var origin: Origin

    /**
     * Optional; when null the result is dropped, but analytics are still sent and the dialog still
     * dismisses.
     */
    var permissionListener: CCPAPermissionResultListener? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onCreateDialog, so a recreated dialog keeps its origin.
        outState.putSerializable("origin", origin)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must run before generateShowData below reads origin.
        savedInstanceState?.getSerializable("origin")?.let { origin = it as Origin }
        // Increase the popup counter
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .edit()
            .putLong("PRIVACYPOPUP_COUNTER", PreferenceManager.getDefaultSharedPreferences(requireContext()).getLong("PRIVACYPOPUP_COUNTER", 1) + 1)
            .commit()
        // Send analytics data
        val event = ImpalaConsentAnalytics.generateShowData(
            Regulation.Ccpa,
            origin,
            Flow.singlepage,
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getLong("LAUNCH_COUNTER", 1).toInt(),
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getLong("PRIVACYPOPUP_COUNTER", 1).toInt()
        )
        // The event was built from the count committed just before, since commit writes
        // synchronously; with nothing stored, the default 1 plus 1 makes the first show write and
        // report 2. The ?. call skips sending while consentAnalytics is null.
        PrivacyManager.consentAnalytics?.dialogShow(
            event
        )

        // Uses the full-screen style returned by getTheme below.
        return object: Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                // Back press is ignored so the dialog cannot be left without a choice
            }
        }.apply {
            // Stops the dialog itself being cancelled by the back key or by a touch outside.
            setCancelable(false)
        }
    }
    override fun onResume() {
        super.onResume()
        // Applied again on each resume, so the fragment and its dialog stay non-cancellable.
        setCancelable(false)

        dialog!!.window!!.attributes.apply {
            this.dimAmount = 0.8f
        }
        // Set Dialog Size
        val size = Point()
        requireActivity().windowManager.defaultDisplay.getSize(size)

        // Sizes the window to the full display width and height measured above; the 1.0 factors
        // leave both values unchanged.
        dialog!!.window!!.setLayout((size.x*1.0f).toInt(), (size.y*1.0f).toInt())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ccpa_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // AGE PICKER
        val agePicker = requireView().findViewById<NumberPicker>(R.id.agepicker)
        agePicker.minValue = 0
        agePicker.maxValue = 3
        // The picker value is an index into these labels: 0 is the prompt, 1 is 16 and above, 2 is
        // under 16 and 3 is 12 and under. setVisibilityOptions and the submit handler branch on
        // these indices.
        agePicker.displayedValues = arrayOf("Select your Age", "16 and above", "Teenagers under 16", "12 and under")
        agePicker.value = 0
        // We do not want the values to wrap around.
        agePicker.wrapSelectorWheel = false
        // now the user interaction
        agePicker.setOnValueChangedListener { picker, oldVal, newVal ->
            setVisibilityOptions(newVal)
        }

        // OPT-OUT RADIO BUTTON LISTENER
        view.findViewById<View>(R.id.include).findViewById<RadioButton>(R.id.radioButton)
            .setOnClickListener {
                // Each radio listener clears the other, so at most one answer is checked. It then
                // shows the matching explanation and enables submit.
                requireView().findViewById<View>(R.id.include).findViewById<RadioButton>(R.id.radioButton2).isChecked = false
                requireView().findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView4).text = "By having this option disabled you will still see ads, but they may not be relevant to your interests."
                requireView().findViewById<TextView>(R.id.textView4).setTypeface(null, Typeface.ITALIC)
                requireView().findViewById<View>(R.id.extratext).visibility = View.VISIBLE
                setButtonState(true)
            }
        // OPT-IN RADIO BUTTON LISTENER
        view.findViewById<View>(R.id.include).findViewById<RadioButton>(R.id.radioButton2)
            .setOnClickListener {
                requireView().findViewById<View>(R.id.include).findViewById<RadioButton>(R.id.radioButton).isChecked = false
                requireView().findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView4).text = "This app personalizes your advertising experience through Google and other partners. By agreeing you’ll see ads that are more relevant to you. Depending on your privacy settings, our partners may collect and process personal data. Learn more."
                requireView().findViewById<TextView>(R.id.textView4).setTypeface(null, Typeface.NORMAL)
                requireView().findViewById<View>(R.id.extratext).visibility = View.VISIBLE
                setButtonState(true)
            }
        // RESPONSE ANALYTICS SUBMIT BUTTON
        view.findViewById<Button>(R.id.button)
            .setOnClickListener {
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // Worked cases: index 3 gives false; 2 with opt-out checked gives false; 2 with
                // opt-in, or 1, gives true. Index 0 would fall through to true, but submit is
                // disabled there.
                val consent: Boolean
                // Assume consent is true... unless it falls into one of the stated possibilities for false
                if (agePicker.value == 2 && requireView().findViewById<View>(R.id.include).findViewById<RadioButton>(R.id.radioButton).isChecked) consent = false
                else if (agePicker.value == 3) consent = false
                else consent = true

                // Uses the same counters as the show event, except that the launch count goes
                // through RunCounter.convertRunCount here. consent and its negation fill the first
                // two flags, and the rest are fixed to false.
                val event = ImpalaConsentAnalytics.generateCloseData(
                    ConsentDetails(
                    Regulation.Ccpa,
                    origin,
                    Flow.singlepage,
                    RunCounter.convertRunCount(sharedPrefs.getLong("LAUNCH_COUNTER", 1).toInt()),
                    sharedPrefs.getLong("PRIVACYPOPUP_COUNTER", 1).toInt()
                ),
                    consent,
                    !consent,
                    false,
                    false,
                    false,
                    false
                )
                // Analytics is sent before the listener is told and before the dialog is
                // dismissed.
                PrivacyManager.consentAnalytics?.dialogClose(
                    event
                )
                // The listener gets ImpliedConsent or RejectedConsent according to the computed consent.
                permissionListener?.onPermissionResult(if (consent) CCPADialogResult.ImpliedConsent else CCPADialogResult.RejectedConsent)
                dismiss()
            }
        // REJECT CONSENT BUTTON
        view.findViewById<Button>(R.id.button2)
            .setOnClickListener {
                // Reject tells the listener first, then sends a close event with the first two
                // flags fixed to false and true, whatever the picker and radios show.
                permissionListener?.onPermissionResult(CCPADialogResult.RejectedConsent)
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val event = ImpalaConsentAnalytics.generateCloseData(
                    ConsentDetails(
                    Regulation.Ccpa,
                    origin,
                    Flow.singlepage,
                    RunCounter.convertRunCount(sharedPrefs.getLong("LAUNCH_COUNTER", 1).toInt()),
                    sharedPrefs.getLong("PRIVACYPOPUP_COUNTER", 1).toInt()
                ),
                    false,
                    true,
                    false,
                    false,
                    false,
                    false
                )
                PrivacyManager.consentAnalytics?.dialogClose(
                    event
                )
                dismiss()
            }
        // Posted so it runs after the view is attached, leaving submit disabled and greyed while
        // the picker sits on its prompt, index 0.
        view.findViewById<Button>(R.id.button)
            .post {
                setButtonState(false)
            }
    }

    /**
     * Sets the submit button's enabled flag and tints its background with SRC_IN, so its colour
     * follows its state. setVisibilityOptions ends by calling this because it changes isEnabled
     * directly, without colours.
     */
    fun setButtonState(enabled: Boolean) {
        val button = requireView().findViewById<Button>(R.id.button)
        button.isEnabled = enabled

        if(enabled) {
            button.background.setColorFilter(requireContext().resources.getColor(R.color.submitButton), PorterDuff.Mode.SRC_IN)
            requireView().findViewById<Button>(R.id.button).setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            button.background.setColorFilter(requireContext().resources.getColor(R.color.disabledButtonBackgroundColor), PorterDuff.Mode.SRC_IN)
            requireView().findViewById<Button>(R.id.button).setTextColor(requireContext().resources.getColor(R.color.disabledButtonTextColor))
        }
    }

    /**
     * Rebuilds the visible parts for picker index newVal. With 1, the explanation and extratext
     * show, submit is enabled and reject shows. With 3, the age text shows, extratext and reject
     * are hidden and submit is enabled. With 0, only a disabled submit remains.
     */
    fun setVisibilityOptions(newVal: Int) {
        val outerGroup =  requireView().findViewById<View>(R.id.include)

        // Only the under-16 index shows the opt-in and opt-out block.
        outerGroup.visibility = if (newVal == 2) View.VISIBLE else View.GONE
        // Index 2 starts with the text hidden; the block at the end shows it once a radio is
        // checked.
        requireView().findViewById<TextView>(R.id.textView4).visibility = if ((newVal != 0) && (newVal != 2)) View.VISIBLE else View.GONE
        if (newVal != 2) {
            requireView().findViewById<TextView>(R.id.textView4).setTypeface(null, Typeface.NORMAL)
        }
        if (newVal == 3) {
            requireView().findViewById<TextView>(R.id.textView4).text = "As per CCPA legislation, we are obligated to disable personalized ads for you due to your age. You will still see ads, but they may not be relevant to your interests."
        }
        if (newVal == 1) {
            requireView().findViewById<TextView>(R.id.textView4).text = "This app personalizes your advertising experience through Google and other partners. By agreeing you’ll see ads that are more relevant to you. Depending on your privacy settings, our partners may collect and process personal data. Learn more."
        }

        requireView().findViewById<View>(R.id.extratext).visibility = if (newVal == 1) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.button).visibility = View.VISIBLE
        // Sets isEnabled alone; the colours catch up in setButtonState, either at the early return
        // or at the end.
        requireView().findViewById<Button>(R.id.button).isEnabled = ((newVal != 2) && (newVal != 0))
        // Reject is offered only for 16 and above.
        requireView().findViewById<Button>(R.id.button2).visibility = if (newVal == 1) View.VISIBLE else View.GONE

        if (newVal == 2) {
            // With neither radio checked, submit stays disabled, so it is styled and the method
            // stops before any text is shown.
            if (!outerGroup.findViewById<RadioButton>(R.id.radioButton).isChecked && !outerGroup.findViewById<RadioButton>(R.id.radioButton2).isChecked) {
                setButtonState(requireView().findViewById<Button>(R.id.button).isEnabled)
                return
            }
            // Radio states persist across picker changes, so returning to index 2 restores the
            // earlier choice's text and re-enables submit.
            if (requireView().findViewById<RadioButton>(R.id.radioButton).isChecked) {
                // OPT-OUT
                requireView().findViewById<TextView>(R.id.textView4).text = "By having this option disabled you will still see ads, but they may not be relevant to your interests."
                requireView().findViewById<TextView>(R.id.textView4).setTypeface(null, Typeface.ITALIC)

            }
            if (requireView().findViewById<RadioButton>(R.id.radioButton2).isChecked) {
                requireView().findViewById<TextView>(R.id.textView4).text = "This app personalizes your advertising experience through Google and other partners. By agreeing you’ll see ads that are more relevant to you. Depending on your privacy settings, our partners may collect and process personal data. Learn more."
                requireView().findViewById<TextView>(R.id.textView4).setTypeface(null, Typeface.NORMAL)
            }
            requireView().findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.extratext).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.button).isEnabled = true
        }
        setButtonState(requireView().findViewById<Button>(R.id.button).isEnabled)
    }

    override fun getTheme(): Int {
        // Read through the theme property when onCreateDialog builds the dialog.
        return R.style.FullScreenDialog
    }
}
