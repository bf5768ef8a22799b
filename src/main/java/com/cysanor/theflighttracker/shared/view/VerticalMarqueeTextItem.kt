/*
 * Holds one marquee entry, its text and a color that stays white unless the second constructor
 * sets it.
 */
package com.cysanor.theflighttracker.shared.view

import android.graphics.Color

class VerticalMarqueeTextItem {

    var text: CharSequence
    var color: Int = Color.WHITE

    constructor(text: CharSequence) {
        this.text = text
    }

    constructor(text: CharSequence, color: Int) {
        this.text = text
        this.color = color
    }
}
