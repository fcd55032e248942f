/*
 * A clickable, centered text view drawn as a rounded, stroked shape whose stroke, fill and text
 * colors follow its state: a custom removed state, pressed, selected, or none. Colors and
 * dimensions are read from resources once, when the view is created. Each constructor then
 * installs the text color list and the background. On API 21 and later the background is wrapped
 * in a ripple. Setting removed changes the alpha and refreshes the drawable state, which makes
 * onCreateDrawableState add the removed state, so both the background and the text color lists
 * pick it up.
 */
package com.fennenex.utillibrary.CustomViews

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.appcompat.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import br.com.fennenex.apalhetaperdida.R
import com.fennenex.utillibrary.colors.ButtonColor
import com.fennenex.utillibrary.filter.Filter

class FilterTextView : AppCompatTextView {

    /**
     * Property initializers run before the constructor bodies, so these colors and dimensions are
     * already resolved when the constructors build the drawables.
     */
    private var strokeDefaultColor = ContextCompat.getColor(context, ButtonColor.STROKE_DEFAULT.color)
    private var strokeSelectedColor = ContextCompat.getColor(context, ButtonColor.STROKE_SELECTED.color)
    private var strokePressedColor = ContextCompat.getColor(context, ButtonColor.STROKE_PRESSED.color)
    private var strokeRemovedColor = ContextCompat.getColor(context, ButtonColor.STROKE_REMOVED.color)
    private var textDefaultColor = ContextCompat.getColor(context, ButtonColor.TEXT_DEFAULT.color)
    private var textSelectedColor = ContextCompat.getColor(context, ButtonColor.TEXT_SELECTED.color)
    private var textRemovedColor = ContextCompat.getColor(context, ButtonColor.TEXT_REMOVED.color)
    private var bgDefaultColor = ContextCompat.getColor(context, ButtonColor.BG_DEFAULT.color)
    private var bgSelectedColor = ContextCompat.getColor(context, ButtonColor.BG_SELECTED.color)
    private var bgPressedColor = ContextCompat.getColor(context, ButtonColor.BG_PRESSED.color)
    private var bgRemovedColor = ContextCompat.getColor(context, ButtonColor.BG_REMOVED.color)

    private var strokeWidth = resources.getDimensionPixelSize(R.dimen.rounded_button_stroke_width)
    private var cornerRadius = resources.getDimensionPixelSize(R.dimen.rounded_button_radius).toFloat()

    var removed: Boolean = false
        set(value) {
            // Only a real change touches alpha and drawable state. True sets alpha to
            // removedAlpha, false restores 1.
            if (field != value) {
                field = value
                ViewCompat.setAlpha(this, if (value) removedAlpha else 1F)
                refreshDrawableState()
            }
        }

    /**
     * Read only inside the removed setter, so changing it while removed is already true has no
     * visible effect until removed flips again.
     */
    var removedAlpha = 1F

    var filter: Filter<*>? = null

    constructor(context: Context) : super(context) {
        gravity = Gravity.CENTER
        isClickable = true
        setTextColor(getTextColorStates())
        setDrawable(getAdaptiveRippleDrawable())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        gravity = Gravity.CENTER
        isClickable = true
        setTextColor(getTextColorStates())
        setDrawable(getAdaptiveRippleDrawable())
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        gravity = Gravity.CENTER
        isClickable = true
        setTextColor(getTextColorStates())
        setDrawable(getAdaptiveRippleDrawable())
    }

    fun getAdaptiveRippleDrawable(): Drawable {
        return if (Build.VERSION.SDK_INT >= 21) {
            // The ripple is tinted with the selected fill color and wraps a newly built state
            // list. With a null mask, the ripple is bounded by that content.
            RippleDrawable(ColorStateList.valueOf(bgSelectedColor), getBackgroundStates(), null)
        } else {
            getBackgroundStates()
        }
    }

    private fun createShape(strokeColor: Int, fillColor: Int): GradientDrawable {
        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        shape.setStroke(strokeWidth, strokeColor)
        shape.setColor(fillColor)
        return shape
    }

    fun getBackgroundStates(): StateListDrawable {
        val shapeRemovedState = createShape(strokeRemovedColor, bgRemovedColor)
        val shapePressedState = createShape(strokePressedColor, bgPressedColor)
        val shapeActivatedState = createShape(strokeSelectedColor, bgSelectedColor)
        val shapeBaseState = createShape(strokeDefaultColor, bgDefaultColor)

        // A StateListDrawable uses the first entry whose states all match, in the order they were
        // added. Removed therefore wins over pressed and selected, and the empty set added last
        // matches anything as the default. For example, a removed view that is being pressed still
        // shows the removed shape.
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(R.attr.state_removed), shapeRemovedState)
        drawable.addState(intArrayOf(android.R.attr.state_pressed), shapePressedState)
        drawable.addState(intArrayOf(android.R.attr.state_selected), shapeActivatedState)
        drawable.addState(intArrayOf(), shapeBaseState)
        return drawable
    }

    fun getTextColorStates(): ColorStateList {
        // The rows keep the same priority order as the background. Pressed and selected both use
        // the selected text color.
        return ColorStateList(
                arrayOf(intArrayOf(R.attr.state_removed), intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(textRemovedColor, textSelectedColor, textSelectedColor, textDefaultColor))
    }

    private fun setDrawable(drawable: Drawable) {
        // Both branches set the same background. The split only avoids the deprecated call on
        // newer platforms.
        if (Build.VERSION.SDK_INT >= 21) {
            background = drawable
        } else {
            @Suppress("DEPRECATION")
            setBackgroundDrawable(drawable)
        }
    }

    companion object {

        @JvmStatic
        fun mergeStates(baseState: IntArray, additionalState: IntArray): IntArray {
            // View.mergeDrawableStates is protected, so it is done here the same way: the
            // additional states fill the slots after the last non-zero state.
            var i = baseState.size - 1
            // This finds the last non-zero entry. For example, base [a, b, 0] with additional [r]
            // stops at index 1 and copies r into index 2, giving [a, b, r]. The base array needs
            // at least as many trailing zero slots as additionalState has entries, or arraycopy
            // throws.
            while (i >= 0 && baseState[i] == 0) i--
            System.arraycopy(additionalState, 0, baseState, i + 1, additionalState.size)
            return baseState
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for the custom removed state
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (removed) {
            // mergeStates writes into drawableState in place, so its return value is not needed
            // here.
            mergeStates(drawableState, intArrayOf(R.attr.state_removed))
        }

        return drawableState
    }
}
