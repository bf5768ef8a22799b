/*
 * Draws a horizontal progress bar split into equal-width slots, one per Segment, each with a
 * colored filled part and a light grey remainder along the vertical middle. Positions are
 * fractions of the view width that are multiplied by width at draw time. setSegments stores the
 * list, slot size and margin that onDraw reads, and the paints come from onFinishInflate. With
 * exactly one segment the bar runs edge to edge, and a tinted plane icon marks 0% or completed
 * progress.
 */
package com.cysanor.theflighttracker.shared.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.cysanor.theflighttracker.R

class SegmentedLinearProgressBar : View {

    /**
     * Gap left on each side of a slot, as a fraction of the view width; setSegments sets it to 0
     * for one segment and to 0.05 otherwise.
     */
    private var MARGIN_SEGMENT = 0.05f
    companion object {
        private const val STROKE_WIDTH = 10
    }

    private var paint: Paint? = null
    private var paint2: Paint? = null
    private var line: RectF? = null
    private var linePerSegment: Float = 0f
    private var progressDrawable: Drawable? = null

    /**
     * Mutates the icon so the color filter set in onDraw stays on this instance; only the
     * constructors taking attributes call this.
     */
    private fun init() {
        progressDrawable = resources.getDrawable(R.drawable.ic_plane_ugly)
        progressDrawable!!.mutate()
    }

    constructor(context: Context): super(context) {}

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    private var segments: List<Segment>? = null

    /**
     * Builds both round-capped stroke paints with the dimension-based width: paint is recolored
     * per segment in onDraw, and paint2 draws the empty part.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val strokeWidth = resources.getDimension(R.dimen.segmentedViewProgressBarWidth).toInt()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint!!.color = context.resources.getColor(R.color.Red)
        paint!!.strokeWidth = strokeWidth.toFloat()
        paint!!.strokeCap = Paint.Cap.ROUND
        paint!!.style = Paint.Style.STROKE

        paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
        paint2!!.color = Color.parseColor("#e4ecf0")
        paint2!!.strokeWidth = strokeWidth.toFloat()
        paint2!!.strokeCap = Paint.Cap.ROUND
        paint2!!.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (segments == null || segments!!.isEmpty()) {
            return
        }

        for (i in segments!!.indices) {
            paint!!.color = segments!![i].color

            // Example with 4 segments: slot 0.25 and margin 0.05, so segment 1 starts at 0.3; at
            // 50% lineSize is 0.15 × 0.5 = 0.075, giving filled 0.3–0.375 and grey 0.375–0.45 of
            // the width.
            val indexLeft: Float = (linePerSegment * i) + MARGIN_SEGMENT
            val lineSize = (linePerSegment - MARGIN_SEGMENT * 2) * (segments!![i].progress / 100f)
            val lineSizeEmpty = (linePerSegment - MARGIN_SEGMENT * 2) - lineSize

            if (segments!!.size > 1) {
                // The grey remainder is drawn first, so the segment color stays on top where the
                // round caps overlap.
                canvas.drawLine(
                    width * (indexLeft + lineSize),
                    height * 0.5f,
                    width * (indexLeft + (lineSize + lineSizeEmpty)),
                    height * 0.5f,
                    paint2!!
                )

                canvas.drawLine(
                    width * indexLeft,
                    height * 0.5f,
                    width * (indexLeft + lineSize),
                    height * 0.5f,
                    paint!!
                )
            } else {
                // Single segment: the filled and empty parts depend on the progress
                var _color1Left = (width * indexLeft).toInt()
                var _color1Right = (width * (indexLeft + lineSize)).toInt()
                var _color2Left = (width * (indexLeft + lineSize)).toInt()
                var _color2Right = (width * (indexLeft + (lineSize + lineSizeEmpty))).toInt()

                // Example with one segment, width 1000 and 40%: filled 0–400 and grey 400–1000. At
                // 0% the filled line collapses to 0–0, and at 100% or more the grey line collapses
                // onto the filled end.
                if (segments!![0].progress == 0f) {
                    _color1Left=0
                    _color1Right=0
                }
                else if(segments!![0].progress < 100f) {
                    _color1Left = (width * indexLeft).toInt()
                    _color1Right =  (width * (indexLeft + lineSize)).toInt()
                    _color2Left = (width * (indexLeft + lineSize)).toInt()
                    _color2Right = (width * (indexLeft + (lineSize + lineSizeEmpty))).toInt()
                } else {
                    _color1Left = (width * indexLeft).toInt()
                    _color1Right =  (width * (indexLeft + lineSize)).toInt()
                    _color2Left = _color1Right
                    _color2Right = _color1Right
                }

                canvas.drawLine(
                    _color2Left.toFloat(),
                    height * 0.5f,
                    _color2Right.toFloat(),
                    height * 0.5f,
                    paint2!!
                )

                canvas.drawLine(
                    _color1Left.toFloat(),
                    height * 0.5f,
                    _color1Right.toFloat(),
                    height * 0.5f,
                    paint!!
                )
            }
        }

        // Place the airplane icon
        // Only do this in the case of just have 1 segment
        if(segments!!.size == 1){
            // These values are fixed, so the icon spans its intrinsic width and reaches from 0.4
            // of its intrinsic height above the top down to the view height.
            val airplaneScale = 1f
            val airplaneXOffset = 0f
            val airplaneYOffset = 0f

            // 100%
            if(segments!![0].progress >= 100f){
                // Tint the icon and put it at the end
                this.progressDrawable!!.setColorFilter(resources.getColor(R.color.flightstatus_landed), PorterDuff.Mode.SRC_ATOP)
                // At 100% or more the icon takes the landed tint and is right-aligned to the view
                // edge; progress strictly between 0 and 100 draws no icon.
                progressDrawable!!.setBounds(
                    this.width-progressDrawable!!.intrinsicWidth + (airplaneXOffset * this.width).toInt(),
                    -(progressDrawable!!.intrinsicHeight * (0.4f+airplaneYOffset) * airplaneScale).toInt(),
                    this.width,
                    (this.height * (0f + airplaneScale)).toInt())
                progressDrawable!!.draw(canvas)
            }

            // 0%
            else if(segments!![0].progress == 0f){
                // Tint the icon and put it at the start
                this.progressDrawable!!.setColorFilter(resources.getColor(R.color.flightstatus_scheduled), PorterDuff.Mode.SRC_ATOP)
                progressDrawable!!.setBounds(
                    (airplaneXOffset * this.width).toInt(),
                    -(progressDrawable!!.intrinsicHeight * (0.4f+airplaneYOffset) * airplaneScale).toInt(),
                    progressDrawable!!.intrinsicWidth,
                    (this.height * (0f + airplaneScale)).toInt())
                progressDrawable!!.draw(canvas)
            }
        }
    }

    /**
     * Picks the margin and slot size from the list size, then invalidates and requests layout. An
     * empty list gives an infinite slot size, but onDraw returns early on an empty list.
     */
    fun setSegments(segmentList: List<Segment>) {
        this.segments = segmentList
        this.MARGIN_SEGMENT = if (segmentList.size == 1) {
            0f
        } else {
            0.05f
        }
        this.linePerSegment = 1.0f / segmentList.size
        invalidate()
        requestLayout()
    }

}
