/*
 * Draws a ring of equal arcs, one per segment, each showing its progress in the segment's color
 * followed by a light gray remainder, with a drawable in the middle. Paints are built in
 * onFinishInflate, the oval is set once the view has a size, and onDraw draws nothing until
 * setSegments has supplied segments.
 */
package com.cysanor.theflighttracker.shared.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.cysanor.theflighttracker.R

class SegmentedCircularProgressBar : View {

	private var paint: Paint? = null
	private var drawableColor: Int = 0
	private var drawableId: Int = 0
	private lateinit var oval: RectF
	private var segments: List<Segment>? = null
	private var anglePerSegment = 0
	private var paint2: Paint? = null
	/**
	 * Degrees of gap between neighbouring arcs; setSegments sets it to 0 for a single segment so
	 * the arc can close the circle.
	 */
	private var MARGIN_ANGLE = 5

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

		init()
	}

	override fun onFinishInflate() {
		super.onFinishInflate()

		val width = resources.getDimension(R.dimen.segmentedViewProgressBarWidth).toInt()

		paint = Paint(Paint.ANTI_ALIAS_FLAG)
		paint?.color = context.resources.getColor(R.color.Red)
		paint?.strokeWidth = width.toFloat()
		paint?.strokeCap = Paint.Cap.ROUND
		paint?.style = Paint.Style.STROKE

		paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
		paint2?.color = Color.parseColor("#e4ecf0")
		paint2?.strokeWidth = width.toFloat()
		paint2?.strokeCap = Paint.Cap.ROUND
		paint2?.style = Paint.Style.STROKE

		// Posted because the view has no size yet during inflation; the oval is inset by
		// STROKE_WIDTH on every side.
		post {
			oval = RectF(STROKE_WIDTH.toFloat(), STROKE_WIDTH.toFloat(), (this@SegmentedCircularProgressBar.width - STROKE_WIDTH).toFloat(), (this@SegmentedCircularProgressBar.height - STROKE_WIDTH).toFloat())
		}
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		if (!::oval.isInitialized)
			return

		segments?.let { segments ->

			if (segments.isEmpty())
				return@let

			segments.indices.forEach { i ->

				paint?.color = segments[i].color

				// -90 makes the first segment start at the top of the circle
				val start = (i * anglePerSegment - 90 + MARGIN_ANGLE * 2).toFloat()
				// Example with four segments: anglePerSegment is 90 and the margin 5, so segment 1
				// at 50% starts at 10 degrees and sweeps 45 in color, and its gray rest starts at
				// 55 with a sweep of 45 − 20 = 25.
				val end = (segments[i].progress / 100f) * anglePerSegment
				val end2 = anglePerSegment - end

				canvas.drawArc(oval, start + end, end2 - MARGIN_ANGLE * 4, false, paint2!!)
				canvas.drawArc(oval, start, end, false, paint!!)
			}

			val drawable = ContextCompat.getDrawable(context, drawableId)

			if (drawableColor != 0 && drawable != null) {
				DrawableCompat.setTint(drawable, drawableColor);
			}

			// The icon fills the middle 60% of the view, tinted only when a nonzero color was
			// given.
			drawable!!.setBounds((width * .2).toInt(), (height * .2).toInt(), (width * .8).toInt(), (height * .8).toInt())
			drawable.draw(canvas)
		}
	}

	fun setSegments(@DrawableRes drawableId: Int, @ColorInt colorId: Int, segmentList: List<Segment>) {

		this.drawableId = drawableId
		this.drawableColor = colorId
		this.segments = segmentList
		MARGIN_ANGLE = if (segmentList.size == 1) 0 else 5
		// Integer division: three segments give 120 degrees each, seven give 51.
		anglePerSegment = 360 / segmentList.size

		invalidate()
		requestLayout()
	}

	private fun init() {

	}

	companion object {
		private var STROKE_WIDTH = 10
	}
}
