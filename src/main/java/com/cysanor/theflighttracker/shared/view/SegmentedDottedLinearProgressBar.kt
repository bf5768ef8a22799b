/*
 * Draws a horizontal bar of equal sections, one per flight, each colored by that flight's legacy
 * status, with a dot at each boundary between sections. init loads the dot drawable and an empty
 * status list, onFinishInflate builds one paint per status color, and addEvenSeparators supplies
 * the statuses and section width that onDraw reads.
 */
package com.cysanor.theflighttracker.shared.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.LegacyFlightStatus
import com.cysanor.theflighttracker.util.PaintUtils

class SegmentedDottedLinearProgressBar : View {

	private var percentagePerSection: Float = 0.toFloat()

	private var activePaint: Paint? = null
	private var canceled: Paint? = null
	private var landed: Paint? = null
	private var enroute: Paint? = null
	private var scheduled: Paint? = null
	private var flightStatus: ArrayList<LegacyFlightStatus>? = null

	private var separatorGraphic: Drawable? = null
	/**
	 * Half the dot's intrinsic size, so its bounds reach this far on each side of a boundary and
	 * the dot is centered there.
	 */
	private var separatorGraphicWidth: Float = 0.toFloat()
	private var separatorGraphicHeight: Float = 0.toFloat()

	constructor(context: Context) : super(context) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		init()
	}

	private fun init() {

		// In the layout editor no drawable or list is loaded.
		if (isInEditMode) {
			return
		}

		separatorGraphic = resources.getDrawable(R.drawable.layover_progressbar_dot)
		separatorGraphicWidth = separatorGraphic!!.intrinsicWidth * 0.5f
		separatorGraphicHeight = separatorGraphic!!.intrinsicHeight * 0.5f

		flightStatus = ArrayList()
	}

	override fun onFinishInflate() {
		super.onFinishInflate()


		val resources = this.resources

		val progressBarHeight = resources.getDimensionPixelSize(R.dimen.segmentedViewProgressBarWidth)

		val scheduledColor = resources.getColor(R.color.graycolorprogressbar)
		val activeColor = resources.getColor(R.color.flightstatus_active)
		val landedColor = resources.getColor(R.color.flightstatus_landed)
		val cancelledColor = resources.getColor(R.color.flightstatus_cancelled)

		scheduled = PaintUtils.createPaint(progressBarHeight, scheduledColor, Paint.Cap.ROUND, Paint.Style.FILL)
		enroute = PaintUtils.createPaint(progressBarHeight, activeColor, Paint.Cap.ROUND, Paint.Style.FILL)
		landed = PaintUtils.createPaint(progressBarHeight, landedColor, Paint.Cap.ROUND, Paint.Style.FILL)
		canceled = PaintUtils.createPaint(progressBarHeight, cancelledColor, Paint.Cap.ROUND, Paint.Style.FILL)
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		// Sections span width − 20 pixels: with width 220 and two flights each is 100 pixels,
		// drawn at 0–100 and 100–200 along the vertical middle.
		for (i in flightStatus!!.indices) {
			val status = flightStatus!![i]


			when (status) {
				LegacyFlightStatus.Active -> activePaint = enroute
				LegacyFlightStatus.Scheduled -> activePaint = scheduled
				LegacyFlightStatus.Cancelled -> activePaint = canceled
				LegacyFlightStatus.Landed -> activePaint = landed
				else -> activePaint = scheduled
			}

			canvas.drawLine((width - 20) * percentagePerSection * i, height * 0.5f,
					(width - 20) * percentagePerSection * (i + 1),
					height * 0.5f,
					activePaint!!)
		}

		// In the two-flight example i starts at 0.5, so one dot is centered at x = 100, then i
		// reaches 1 and the loop ends. The percentagePerSection > 0 check stops the loop from
		// running forever before any flights are added.
		var i = percentagePerSection
		while (percentagePerSection > 0 && i < 1) {
			separatorGraphic!!.setBounds(((width - 20) * i - separatorGraphicWidth).toInt(), (height / 2 - separatorGraphicHeight).toInt(),
					((width - 20) * i + separatorGraphicWidth).toInt(), (height / 2 + separatorGraphicHeight).toInt())
			separatorGraphic!!.draw(canvas)
			i += percentagePerSection
		}
	}

	fun addEvenSeparators(flights: ArrayList<FlightV2>) {

		// Each call appends to the statuses already held, while the section width comes from this
		// list's size alone.
		percentagePerSection = 1f / flights.size

		for (i in flights.indices) {
			flightStatus!!.add(FlightStatus.getLegacyStatus(flights[i].flightStatus))
		}
	}
}
