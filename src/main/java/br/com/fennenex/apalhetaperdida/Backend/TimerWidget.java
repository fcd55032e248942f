/*
 * A two-row table: a wrapped caption above a time readout, both white in the luck font. setTime
 * rewrites only the readout, while the layout size stays fixed.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import br.com.fennenex.apalhetaperdida.Enums.FontSize;

public class TimerWidget extends Table {
    private int width, height;
    private Label timeLabel;

    public TimerWidget(long time, String label, int width, int height) {
        this.width = width;
        this.height = height;

        // Caption label
        Label lblTempo = new Label(label,
            new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE));
        lblTempo.setFontScale(FontSize.FONT_BUTTON_ULTRA_SMALL.getScale());
        lblTempo.setAlignment(Align.center);
        lblTempo.setWrap(true);
        lblTempo.pack();
        this.add(lblTempo).width(160).height(40).row();

        // Time label
        timeLabel = new Label(formatTime(time),
            new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE));
        timeLabel.setFontScale(FontSize.FONT_NORMAL.getScale());

        this.add(timeLabel).width(160).height(40);
        timeLabel.setAlignment(Align.center);
        timeLabel.setWrap(true);
        timeLabel.pack();
    }

    /**
     * Zero-pads minutes and seconds from TimeCounter, with seconds taken modulo 60, so a seconds
     * value of 125 shows as 05. %02d only pads, so minutes of 100 or more print in full.
     */
    private String formatTime(long time) {
        TimeCounter timeCount = new TimeCounter(time);
        return String.format("%02d:%02d",
            timeCount.getMinutes(),
            timeCount.getSeconds() % 60);
    }

    /**
     * Returns the constructor's size, so a parent lays the widget out at that size whatever the
     * two 160 by 40 cells add up to.
     */
    @Override
    public float getPrefHeight() { return height; }

    @Override
    public float getPrefWidth() { return width; }

    public void setTime(long time) {
        timeLabel.setText(formatTime(time));
    }
}
