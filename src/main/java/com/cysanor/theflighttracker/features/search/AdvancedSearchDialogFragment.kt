package com.cysanor.theflighttracker.features.search

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.cysanor.theflighttracker.R
import java.io.Serializable

class AdvancedSearchDialogFragment : DialogFragment() {

    var listener: OnDismissListener? = null

    /**
     * Replaces the listener that is notified
     * when the dialog is submitted
     */
    fun updateListener(listener: OnDismissListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.search_recent_advanced_popup, container, false)

        // Keep the activity layout from being resized
        // when the keyboard is shown
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rootLayout = view.findViewById<ConstraintLayout>(R.id.containerTrueRootBackground)

        val airlineLayout = view.findViewById<FrameLayout>(R.id.advanced_popup_airline)
        val flightCodeLayout = view.findViewById<FrameLayout>(R.id.advanced_popup_flightcode)

        val selectedDrawable = resources.getDrawable(R.drawable.advanced_search_selected)
        val unselectedDrawable = resources.getDrawable(R.drawable.advanced_search_unselected)

        val airlineContainer = view.findViewById<EditText>(R.id.advanced_popup_airline_text)

        // Set the airline text to be automatically all-caps
        val currentFilters = airlineContainer.filters
        // Copies the existing filters into an array one slot longer, so filters already set on the
        // field are kept and AllCaps goes in the last slot. With 1 existing filter the new array
        // has 2 and AllCaps sits at index 1.
        val newFilters = currentFilters.copyOf(currentFilters.size + 1)

        // Set the filter to all caps
        newFilters[currentFilters.size] = InputFilter.AllCaps()
        airlineContainer.filters = newFilters
        airlineContainer.onFocusChangeListener = object : View.OnFocusChangeListener {

            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // If focused, set the background to the selected and vice versa
                airlineLayout.setBackgroundDrawable(if (hasFocus) selectedDrawable else unselectedDrawable)
            }
        }


        // Don't do anything when we click this interface
        rootLayout.setOnClickListener(object : View.OnClickListener {
            // Setting any click listener makes the root clickable, so taps on it are consumed here
            // and do not reach views behind it.
            override fun onClick(view: View) {}
        })

        val flightCodeContainer = view.findViewById<EditText>(R.id.advanced_popup_flightcode_text)
        flightCodeContainer.onFocusChangeListener = object : View.OnFocusChangeListener {

            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // If focused, set the background to the selected and vice versa
                flightCodeLayout.setBackgroundDrawable(if (hasFocus) selectedDrawable else unselectedDrawable)
            }
        }

        // This action is valid to also perform the submit when we confirm on the keyboard
        flightCodeContainer.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // && binds tighter than ||, so this reads as (a non-null Enter key event) or the
                // Done action.
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    val airline = this@AdvancedSearchDialogFragment.view!!.findViewById<EditText>(R.id.advanced_popup_airline_text)
                    val flightcode = this@AdvancedSearchDialogFragment.view!!.findViewById<EditText>(R.id.advanced_popup_flightcode_text)

                    if (listener != null) {
                        listener!!.onDialogSubmitted(airline.text.toString(), flightcode.text.toString())
                    }

                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(flightcode.applicationWindowToken, 0)
                    // Dismisses even if the fragment state has already been saved.
                    dismissAllowingStateLoss()
                    return true
                }
                return false
            }
        })

        // Get the flight code int
        val flightcode = this.arguments!!.getInt("flightcode", -1)
        // A missing airline gives an empty field. Callers must set arguments before the dialog is
        // shown, because both reads use arguments!!.
        val airline = this.arguments!!.getString("airline", "")
        airlineContainer.setText(airline)

        // Only show the text if we actually received a integer
        if (flightcode != -1) {
            flightCodeContainer.setText("$flightcode")
        }

        // Show the keyboard as soon as the popup is displayed
        airlineContainer.post(object : Runnable {

            // Posted so that it runs once the field is attached to a window. Focusing the airline
            // field also switches its frame to the selected background.
            override fun run() {
                airlineContainer.requestFocus()
                val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
        })

        // Handle submit button click
        val confirmButton = view.findViewById<View>(R.id.confirmButton)
        confirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null) {
                    listener!!.onDialogSubmitted(airlineContainer.text.toString(), flightCodeContainer.text.toString())
                }

                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Both tokens are hidden because either field may hold focus when the button is
                // pressed.
                imm.hideSoftInputFromWindow(airlineContainer.applicationWindowToken, 0)
                imm.hideSoftInputFromWindow(flightCodeContainer.applicationWindowToken, 0)
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Notified when the dialog is submitted
     */
    interface OnDismissListener : Serializable {

        /**
         * Called when the dialog is submitted
         * @param airline - current airline string value
         * @param flightcode - current flightcode string value
         */
        fun onDialogSubmitted(airline: String, flightcode: String)
    }

    companion object {

        /**
         * Create this dialog fragment
         */
        fun createInstance(listener: OnDismissListener): DialogFragment {
            val fragment = AdvancedSearchDialogFragment()
            // The listener is kept on the instance and not in the arguments.
            fragment.listener = listener

            return fragment
        }
    }

}
