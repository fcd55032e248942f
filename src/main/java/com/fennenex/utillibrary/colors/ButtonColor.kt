/*
 * Each constant holds an Android colour resource id in color, which whoever draws the button
 * resolves through the app's resources. Stroke and background each have four states (default,
 * selected, pressed and removed), while text has no pressed entry.
 */
package com.fennenex.utillibrary.colors

import br.com.fennenex.apalhetaperdida.R

/**
 * The colour resources of a filter button's stroke, text and background in each of its states.
 */
enum class ButtonColor(val color: Int) {
    STROKE_DEFAULT(R.color.button_stroke_default),
    STROKE_SELECTED(R.color.button_stroke_selected),
    STROKE_PRESSED(R.color.button_stroke_pressed),
    STROKE_REMOVED(R.color.button_stroke_removed),
    TEXT_DEFAULT(R.color.button_text_default),
    TEXT_SELECTED(R.color.button_text_selected),
    TEXT_REMOVED(R.color.button_text_removed),
    BG_DEFAULT(R.color.button_bg_default),
    BG_SELECTED(R.color.button_bg_selected),
    BG_PRESSED(R.color.button_bg_pressed),
    BG_REMOVED(R.color.button_bg_removed)
}
