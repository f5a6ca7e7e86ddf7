/*
 * A flow layout. onMeasure and onLayout apply the same wrap rule, breaking before any child that
 * would pass the padded width, so the measured rows match the laid-out rows. Both skip GONE
 * children.
 */
package com.yk.clear.faster.ui.ring

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row when the next child no longer fits.
 */
class CKSFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With no width limit, one row holds every child.
        val maxLineWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else widthSize - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            // The lineWidth > 0 check keeps an over-wide child on its own row instead of leaving
            // an empty row before it. With a maximum of 100 and widths 60 and 50, 60 + 50 = 110
            // exceeds 100, so the 50 starts a second row.
            if (lineWidth > 0 && lineWidth + w > maxLineWidth) {
                usedHeight += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += w
            lineHeight = maxOf(lineHeight, h)
            usedWidth = maxOf(usedWidth, lineWidth)
        }
        // Adds the height of the last row, which the loop never closes.
        usedHeight += lineHeight
        // resolveSize lets an EXACTLY or AT_MOST spec cap the wanted size.
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The right limit in local coordinates, because r and l are relative to the parent.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val w = child.measuredWidth
            val h = child.measuredHeight
            // The x > paddingLeft check mirrors lineWidth > 0 in onMeasure.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            child.layout(x, y, x + w, y + h)
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
    }
}
