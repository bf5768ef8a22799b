/*
 * Fragment factory that builds only the two consent dialogs, chosen by fully qualified class name.
 */
package com.cysanor.privacy

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentFactory
import com.cysanor.ccpa.CCPADialogFragment
import com.cysanor.gdpr.GDPRDialogFragment

class FragFactory : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): DialogFragment {
        val fragment =
            if (className == GDPRDialogFragment::class.java.name) {
                GDPRDialogFragment()
            } else if (className == CCPADialogFragment::class.java.name) {
                CCPADialogFragment()
            } else {
                // Any other class name, including an unrelated fragment, falls back to a GDPR
                // dialog rather than failing.
                GDPRDialogFragment()
            }
        return fragment
    }
}
