/*
 * Animates its text as a count of whole numbers; the duration is read when animateText builds the
 * animator, the postfix on each frame.
 */
package com.yk.clear.faster.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Counts its text from one whole number to another over the duration, followed by the postfix.
 */
class NumberAnimTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var mDuration = 1000L
    private var mPostfixString = ""
    private var mAnimator: ValueAnimator? = null

    fun setDuration(duration: Long) {
        mDuration = duration
    }

    fun setPostfixString(postfix: String) {
        mPostfixString = postfix
    }

    fun animateText(from: String, to: String) {
        // Cancels a running count so two animators never write the text at once.
        mAnimator?.cancel()
        text = from
        // Both strings must parse as Int, so "12.5" or "" throws; from "0" to "100" the text steps
        // through 0 to 100 plus the postfix.
        mAnimator = ValueAnimator.ofInt(from.toInt(), to.toInt()).apply {
            duration = mDuration
            addUpdateListener { text = "${it.animatedValue}$mPostfixString" }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops updates once the view leaves the window.
        mAnimator?.cancel()
        super.onDetachedFromWindow()
    }
}
