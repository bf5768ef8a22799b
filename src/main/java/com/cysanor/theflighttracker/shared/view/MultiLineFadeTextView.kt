/*
 * Paints over text that runs past the bottom padding with a flat color, then marks the last fully
 * visible line with a gradient fade and an optional hint string. The init block reads the styled
 * attributes and builds the paints and gradient that onDraw and drawHint share. onDraw finds the
 * first line whose bottom crosses the padded height, fills its visible part and hands the line
 * before it to drawHint. drawHint places the hint and fade beside the last word and rewrites
 * contentDescription to the still visible text plus the hint. onMeasure changes the height only
 * when the compact factor is nonzero.
 */
package com.cysanor.theflighttracker.shared.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cysanor.theflighttracker.R

import java.util.Locale

class MultiLineFadeTextView @JvmOverloads constructor
(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    var mDrawBorder = false
    var mToDrawOverLastLineIfNecessary = false
    var mAlwaysDrawHint = false
    lateinit var mLastLineOverdrawPaint: Paint
    var mLastLineFadeOutSize: Int = 0
    lateinit var mLastLineFadeOutDrawable: GradientDrawable
    var mLastLineFadeOutHintMargin: Int = 0
    var mLastLineOverdrawHint: String
    lateinit var mLastLineOverdrawHintPaint: Paint
    var mDecorationPosition: Int = 0
    var mCompactFactor: Float = 0.toFloat()
    var mBorderThickness: Float = 0.toFloat()
    var mBorderPaint: Paint

    init {

        val res = context.resources

        val ary = context.obtainStyledAttributes(attrs, R.styleable.MultiLineFadeTextView)
        // Overdraw is enabled only when a flavor color is given, and only then are the lateinit
        // overdraw paint and fade drawable set; onDraw returns before touching them otherwise.
        mToDrawOverLastLineIfNecessary = ary.hasValue(R.styleable.MultiLineFadeTextView_lastLineFlavorColor)
        mAlwaysDrawHint = ary.getBoolean(R.styleable.MultiLineFadeTextView_alwaysDrawHint, false)
        if (mToDrawOverLastLineIfNecessary) {
            val flavorColor = ary.getColor(R.styleable.MultiLineFadeTextView_lastLineFlavorColor, res.getColor(R.color.gray))
            mLastLineOverdrawPaint = Paint()
            mLastLineOverdrawPaint.color = flavorColor
            mLastLineOverdrawPaint.style = Paint.Style.FILL_AND_STROKE
            mLastLineFadeOutSize = ary.getDimensionPixelSize(R.styleable.MultiLineFadeTextView_lastLineFadingEdgeSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, resources.displayMetrics).toInt())
            mLastLineFadeOutDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(flavorColor and 0xffffff, flavorColor))
            mLastLineFadeOutHintMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, res.displayMetrics)
                    .toInt()
        }

        var hintString = ary.getString(R.styleable.MultiLineFadeTextView_hintText) ?: ""
        if (ary.getBoolean(R.styleable.MultiLineFadeTextView_hintCapsEnabled, false)) {
            hintString = hintString.toUpperCase(Locale.getDefault())
        }
        mLastLineOverdrawHint = hintString
        // The hint paint is created only for a non-empty hint, and drawHint checks the same
        // emptiness before using it.
        if (!TextUtils.isEmpty(mLastLineOverdrawHint)) {
            mLastLineOverdrawHintPaint = Paint()
            mLastLineOverdrawHintPaint.color = Color.parseColor("#3a3aFF")
            mLastLineOverdrawHintPaint.textSize = textSize
            mLastLineOverdrawHintPaint.setTypeface(typeface)
            mLastLineOverdrawHintPaint.isAntiAlias = true
        }

        // Defaults to 3; input 0 is stored as 2 and 1 as 3, while any other value is kept
        // unchanged.
        val position = ary.getInt(R.styleable.MultiLineFadeTextView_decorationPosition, 3)
        ary.recycle()
        when (position) {
            0 -> mDecorationPosition = 2
            1 -> mDecorationPosition = 3
            else -> mDecorationPosition = position
        }
        val textSize = textSize
        mCompactFactor = 0.0f
        if (mCompactFactor > 0.0f) {
            // A negative extra spacing pulls lines together, e.g. factor 0.2 at text size 50 gives
            // -10 px, with the spacing from the existing multiplier added back when the flag is
            // set.
            val linePix = -mCompactFactor * textSize
            setLineSpacing(if (RESPECT_ORIGINAL_LINE_SPACING) linePix + lineHeight * (lineSpacingMultiplier - 1.0f) else linePix, 1f)
        }

        mBorderThickness = 0f
        mBorderPaint = Paint()
        mBorderPaint.strokeWidth = mBorderThickness
        mBorderPaint.style = Paint.Style.STROKE
        // Clears the will-not-draw flag so that onDraw is called for this view.
        setWillNotDraw(false)
    }

    /*
    * @param canvas
    * @param width Visible width
    * @param lineIndex Last line index, that should be rendered
    * @param fadeOut Draw fade-out drawable
    */
    private fun drawHint(canvas: Canvas, width: Int, lineIndex: Int, fadeOut: Boolean) {
        var fo = fadeOut
        val layout = layout
        var wordEnd = -1

        // backtrack lines until a line with non-whitespace characters in it is found
        var i = lineIndex
        // Walks back from lineIndex to the nearest line holding a non-whitespace character, so the
        // hint follows real text rather than blank trailing lines.
        while (i >= 0) {
            wordEnd = getLineNonWhiteSpaceCharacterEnd(i)
            if (wordEnd != -1) {
                break
            }
            i--
        }
        if (wordEnd == -1) {
            wordEnd = 0
            i = wordEnd
        }
        val lineTop = layout.getLineTop(i)
        val lineBottom = layout.getLineBottom(i)
        val isRtl = layout.getParagraphDirection(i) == Layout.DIR_RIGHT_TO_LEFT
        val lineEnd = layout.getPrimaryHorizontal(wordEnd).toInt()
        val leftOffset = paddingLeft + lineEnd
        val rightOffset = width - paddingRight
        // Without any overlap, the fade starts right after the last word.
        var fadeOffset = leftOffset

        if (!TextUtils.isEmpty(mLastLineOverdrawHint)) {

            val hintWidth = mLastLineOverdrawHintPaint.measureText(mLastLineOverdrawHint).toInt()

            // The hint sits flush against the right padding in left-to-right text and against the
            // left padding in right-to-left text.
            var textOffset = if (isRtl) paddingLeft else rightOffset - hintWidth

            val possibleTextEnd = textOffset + hintWidth

            var drawOverText = false

            if (isRtl) {
                // In right-to-left text, the hint plus margin covering text past lineEnd is
                // handled by painting from the hint start to the margin end.
                var possibleFadeEnd = possibleTextEnd + mLastLineFadeOutHintMargin

                // all the line will be over fading edge
                if (possibleFadeEnd > lineEnd) {
                    canvas.drawRect(textOffset.toFloat(), (paddingTop + lineTop).toFloat(),
                            possibleFadeEnd.toFloat(), (paddingTop + lineBottom).toFloat(), mLastLineOverdrawPaint)
                    fadeOffset = possibleFadeEnd
                    fo = true
                    drawOverText = true
                }
            }

            if (!drawOverText) {
                // hint plus margin would cover the end of the text
                if (!isRtl) {
                    // Example: width 400, no right padding, hint 60 and margin 48 give textOffset
                    // 340; with lineEnd 300, 292 < 300, so 292..400 is painted over and the fade
                    // starts at 292.
                    if (textOffset - mLastLineFadeOutHintMargin < lineEnd) {
                        canvas.drawRect((textOffset - mLastLineFadeOutHintMargin).toFloat(),
                                (paddingTop + lineTop).toFloat(),
                                possibleTextEnd.toFloat(),
                                (paddingTop + lineBottom).toFloat(),
                                mLastLineOverdrawPaint)
                        fadeOffset = textOffset - mLastLineFadeOutHintMargin
                        fo = true
                        drawOverText = true
                    }
                }
            }

            // align text with fading edge or rightmost character
            if (isRtl) {
                if (possibleTextEnd + mLastLineFadeOutHintMargin < lineEnd) {
                    textOffset = lineEnd - mLastLineFadeOutHintMargin - hintWidth
                }
            } else {
                // Otherwise the hint moves left to sit one margin after the text, e.g. lineEnd 200
                // gives textOffset 248.
                if (textOffset - mLastLineFadeOutHintMargin > lineEnd) {
                    textOffset = lineEnd + mLastLineFadeOutHintMargin
                }
            }

            canvas.drawText(mLastLineOverdrawHint, textOffset.toFloat(),
                    (paddingTop + layout.getLineBaseline(lineIndex)).toFloat(), mLastLineOverdrawHintPaint)

            // The character at the fade start is extended to the next whitespace, so a partly
            // covered word stays whole in the description, and a period is appended when missing.
            val hiddenTextStart = layout.getOffsetForHorizontal(i, fadeOffset.toFloat())
            var hiddenText: CharSequence = layout.text.subSequence(0, getNextWhitespaceCharOffset(hiddenTextStart))
            if (hiddenText.isNotEmpty() && hiddenText.elementAt(hiddenText.length - 1) != '.') {
                hiddenText = "$hiddenText."
            }
            contentDescription = "$hiddenText $mLastLineOverdrawHint"
        }
        // Bounds from -size to 0 after translating to fadeOffset put the gradient just before that
        // point, opaque at its end; in right-to-left text the horizontal flip mirrors it.
        if (fo) {
            canvas.save()
            canvas.translate(fadeOffset.toFloat(), paddingTop.toFloat())
            if (isRtl) {
                canvas.scale(-1f, 1f)
            }
            mLastLineFadeOutDrawable.setBounds(-mLastLineFadeOutSize, lineTop, 0, lineBottom)
            mLastLineFadeOutDrawable.draw(canvas)
            canvas.restore()
        }
    }

    // Returns the exclusive offset just after the line's last non-whitespace character, or -1 when
    // the line is empty or only whitespace.
    private fun getLineNonWhiteSpaceCharacterEnd(line: Int): Int {
        val layout = layout
        val layoutText = layout.text
        val lineStart = layout.getLineStart(line)
        var lineEnd = layout.getLineEnd(line)
        var pos = lineEnd
        while (pos > lineStart) {
            if (!Character.isWhitespace(layoutText[pos - 1])) {
                return pos
            }
            pos--
        }
        return -1
    }

    // Scans forward to the first whitespace at or after the offset, returning the text length when
    // none follows.
    private fun getNextWhitespaceCharOffset(_left: Int): Int {
        var left = _left
        val layout = layout
        val layoutText = layout.text
        while (left < layoutText.length && !Character.isWhitespace(layoutText[left])) {
            left++
        }
        return left
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mDrawBorder) {
            // Half the stroke, rounded up, keeps the border inside the view; translating by
            // scrollX holds it in place while the text scrolls.
            val halfBorderWidth = Math.ceil((mBorderThickness / 2.0f).toDouble()).toInt().toFloat()
            canvas.save()
            canvas.translate(scrollX.toFloat(), 0f)
            canvas.drawRect(halfBorderWidth, halfBorderWidth, (width - halfBorderWidth), (height.toFloat() - halfBorderWidth), mBorderPaint)
            canvas.restore()
        }
        if (!mToDrawOverLastLineIfNecessary) {
            return
        }
        // Bottom edge of the content area in view coordinates.
        val offset = height - paddingBottom
        val layout = layout
        if (layout != null) {
            contentDescription = layout.text
            val lc = layout.lineCount
            for (i in 0 until lc) {
                val lineTop = layout.getLineTop(i)
                var lineBottom = layout.getLineBottom(i)
                // Dropping the extra line spacing keeps a line's trailing gap from counting as
                // overflow.
                if (RESPECT_ORIGINAL_LINE_SPACING) {
                    lineBottom -= lineSpacingExtra.toInt()
                }
                if (paddingTop + lineBottom > offset) {
                    if (paddingTop + lineTop <= offset) {
                        canvas.drawRect(0f,
                                (paddingTop + lineTop).toFloat(),
                                width.toFloat(),
                                offset.toFloat(),
                                mLastLineOverdrawPaint)
                    }

                    if (i <= 0) {
                        return
                    }
                    drawHint(canvas, width, i - 1, true)
                    return
                }
                // When no line overflows, the hint is drawn on the last line only if
                // alwaysDrawHint is set, and the fade is not forced.
                if (i == lc - 1 && mAlwaysDrawHint) {
                    drawHint(canvas, width, i, false)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (mCompactFactor == 0.0f) {
            return
        }
        val modeHeight = View.MeasureSpec.getMode(heightMeasureSpec)
        if (modeHeight == View.MeasureSpec.EXACTLY) {
            return
        }
        // Only when the height is not exact, the compact factor times the line height is added,
        // e.g. 0.2 × 50 adds 10 px.
        setMeasuredDimension(measuredWidth, measuredHeight + (mCompactFactor * lineHeight).toInt())
    }

    companion object {

        /**
         * Readable from outside, but only this class can change it.
         */
        var RESPECT_ORIGINAL_LINE_SPACING = true
            private set
    }
}
