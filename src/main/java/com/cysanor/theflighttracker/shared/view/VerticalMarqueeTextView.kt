/*
 * Cycles a list of text items through a fixed box, sliding the shown line down and out while the
 * next one slides down into its place. Two stacked TextViews do the work: t1 holds the item on
 * show and t2 the one coming next. setText stores the list, and setupAnimations fills both views
 * and starts a paired exit and enter animation. When the exit animation ends, its listener moves
 * the index on, rewrites both texts and restarts the pair, so the loop keeps going with no further
 * calls.
 */
package com.cysanor.theflighttracker.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.shared.models.FlightCode

class VerticalMarqueeTextView : FrameLayout
{
    // Scratch reference that is overwritten before every text assignment, so it carries no state
    // between calls.
    private var textItem: VerticalMarqueeTextItem? = null
    // Milliseconds, as is animationDelay. Both are read only when setupAnimations builds the
    // animations, so a change takes effect from the next setText. One cycle lasts delay plus
    // duration, which is 3000 ms with the defaults.
    var animationTime = 1000
    var animationDelay = 2000
    // Index of the item shown in t1. It is set to -1 after a wrap so that the next increment
    // yields 0.
    internal var active = 0
    private var t1: TextView? = null
    private var t2: TextView? = null
    private var texts: ArrayList<VerticalMarqueeTextItem>? = null
    // Colour used for any item whose color is -1.
    private var defaultColor = 0

    constructor(context: Context) : super(context) {
        init(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    // Picks the constructor that matches what the container received, so both children take the
    // same XML attributes and style. A defStyle of -1 stands for no style.
    private fun getTextView(context: Context, attrs: AttributeSet?, defStyle: Int): TextView {
        return if (defStyle != -1 && attrs != null) TextView(context, attrs, defStyle) else if (attrs != null) TextView(context, attrs) else TextView(context)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        t1 = getTextView(context, attrs, defStyle)
        t2 = getTextView(context, attrs, defStyle)
        t2!!.setVisibility(INVISIBLE)
        addView(t1)
        addView(t2)
        // Read after the attributes are applied, so it reflects any text colour set in the layout.
        defaultColor = t1!!.getTextColors().getDefaultColor()
        // Each view receives its own LayoutParams instance, so a gravity change made through
        // one view applies to that view only.
        val layoutParams: LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Aligns the text inside each TextView. Placement within the frame is changed separately
        // through the setGravity methods.
        t1!!.setGravity(Gravity.BOTTOM)
        t2!!.setGravity(Gravity.BOTTOM)
        t1!!.setLayoutParams(layoutParams)
        t2!!.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setupAnimations() {
        active = 0
        if (texts != null && texts!!.size > 1) {
            textItem = texts!![active]
            t1!!.setText(textItem!!.text)
            // A color of -1 selects defaultColor.
            t1!!.setTextColor(if (textItem!!.color == -1) defaultColor else textItem!!.color)
            textItem = texts!![active + 1]
            t2!!.setText(textItem!!.text)
            t2!!.setTextColor(if (textItem!!.color == -1) defaultColor else textItem!!.color)
        } else if (texts != null && texts!!.size == 1) {
            active = 0
            textItem = texts!![active]
            t1!!.setText(textItem!!.text)
            t1!!.setTextColor(if (textItem!!.color == -1) defaultColor else textItem!!.color)
            // A single item is shown still: any running slide is cleared and only t1 is left
            // visible.
            t1!!.clearAnimation()
            t2!!.clearAnimation()
            t1!!.setVisibility(VISIBLE)
            t2!!.setVisibility(INVISIBLE)
            return
        } else {
            // A null or empty list returns before anything changes, so the views keep their
            // previous text.
            return
        }
        // t2 starts one of its own heights above its place and moves down to rest; the x position
        // is unchanged.
        val enter: Animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f)
        enter.setFillEnabled(true)
        // fillBefore holds the view at its start position through the delay, and fillAfter keeps
        // it at its end position until the next start.
        enter.setFillBefore(true)
        enter.setFillAfter(true)
        enter.setStartOffset(animationDelay.toLong())
        enter.setDuration(animationTime.toLong())
        // t1 moves from rest to one of its own heights below.
        val exit: Animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f)
        exit.setFillEnabled(true)
        exit.setFillBefore(true)
        exit.setFillAfter(true)
        exit.setStartOffset(animationDelay.toLong())
        exit.setDuration(animationTime.toLong())
        // Only the exit animation has a listener. Both animations share offset and duration, so
        // its end marks the end of a cycle.
        exit.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                if (texts != null && texts!!.size > 1) {
                    // Example with items A, B, C: active 0 gives t1=B, t2=C and active 1. Active 1
                    // hits this branch and gives t1=C, t2=A and active -1. Active -1 gives t1=A,
                    // t2=B again.
                    if (active + 1 == texts!!.size - 1) {
                        // Last item reached: show it and wrap around to the first one
                        textItem = texts!![active + 1]
                        t1!!.setText(textItem!!.text)
                        t1!!.setTextColor(if (textItem!!.color == -1) defaultColor else textItem!!.color)
                        textItem = texts!![0]
                        t2!!.setText(textItem!!.text)
                        t2!!.setTextColor(if (textItem!!.color == -1) defaultColor else textItem!!.color)
                        active = -1
                    } else {
                        active++
                        textItem = texts!![active]
                        t1!!.setText(textItem!!.text)
                        t1!!.setTextColor(if (textItem!!.color == -1) defaultColor else textItem!!.color)
                        textItem = texts!![active + 1]
                        t2!!.setText(textItem!!.text)
                        t2!!.setTextColor(if (textItem!!.color == -1) defaultColor else textItem!!.color)
                    }
                    // t1 now carries the text that t2 just slid in with, and restarting puts t1
                    // back at rest, so the handover does not show.
                    t2!!.startAnimation(enter)
                    t1!!.startAnimation(exit)
                    return
                }
                // Reached only when the list held in texts has one item or none, as after setText
                // replaces it while a cycle is running. The first item, if any, is left in t1.
                if (texts != null && texts!!.size > 0) {
                    textItem = texts!![0]
                    t1!!.setText(textItem!!.text)
                    t1!!.setTextColor(if (textItem!!.color == -1) defaultColor else textItem!!.color)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        t2!!.startAnimation(enter)
        t1!!.startAnimation(exit)
    }

    // Restores visibility only; it neither stops the animations nor changes the text.
    fun resetAnimation() {
        t1!!.setVisibility(VISIBLE)
        t2!!.setVisibility(INVISIBLE)
    }

    fun setText(text: String) {
        // A single string becomes a one-item list, so it is shown without sliding.
        setText(VerticalMarqueeTextItem(text))
    }

    fun setText(item: VerticalMarqueeTextItem) {
        val textItems = ArrayList<VerticalMarqueeTextItem>()
        textItems.add(item)
        setText(textItems)
    }

    fun setTextWithStrings(sequenceList: ArrayList<out CharSequence>) {
        val textItems = ArrayList<VerticalMarqueeTextItem>()
        for (sequence in sequenceList) {
            textItems.add(VerticalMarqueeTextItem(sequence))
        }
        setText(textItems)
    }

    // The list is kept by reference and the listener reads it on every cycle, so later changes to
    // it show up in the loop.
    fun setText(texts: ArrayList<VerticalMarqueeTextItem>) {
        this.texts = texts
        setupAnimations()
    }

    fun setTextFromCodeShares(codeShares: ArrayList<FlightCode>) {
        val textItems = ArrayList<VerticalMarqueeTextItem>()
        for (codeShare in codeShares) {
            textItems.add(VerticalMarqueeTextItem(codeShare.toString()))
        }
        // An empty code-share list is skipped, so the previous text stays.
        if (textItems.size > 0) setText(textItems)
    }

    fun setTextFromCodeSharesV2(codeShares: List<FlightCodeV2>) {
        val textItems = ArrayList<VerticalMarqueeTextItem>()
        for (codeShare in codeShares) {
            textItems.add(VerticalMarqueeTextItem(codeShare.toString()))
        }
        if (textItems.size > 0) setText(textItems)
    }

    fun setText(text: CharSequence) {
        setText(VerticalMarqueeTextItem(text))
    }

    // Sets how both children are placed within the frame.
    fun setGravity(gravity: Int) {
        (t1!!.getLayoutParams() as LayoutParams).gravity = gravity
        (t2!!.getLayoutParams() as LayoutParams).gravity = gravity
    }

    // Affects t1 only; setGravityTwo does the same for t2.
    fun setGravityOne(gravity: Int) {
        (t1!!.getLayoutParams() as LayoutParams).gravity = gravity
        invalidate()
    }

    fun setGravityTwo(gravity: Int) {
        (t2!!.getLayoutParams() as LayoutParams).gravity = gravity
        invalidate()
    }
}
