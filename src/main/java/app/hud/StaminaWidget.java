/*
 * Stacks an icon and a label that show either the player's stamina as "current/max" or, while
 * infinite energy is active, the time it has left. Each act call goes through refresh, which reads
 * the infinite energy state from GameContext. refresh swaps the icon and label color only when the
 * mode changes, and recomputes the remaining time from the game clock when the energy is not
 * permanent. The widget registers with TimeManager as a TimeListener, whose updateTime ticks
 * remainingMillis down between refreshes. It hides itself once infinite energy becomes permanent.
 */
package app.hud;

import services.TimeListener;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.InfiniteEnergy;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.TimeCounter;
import br.com.fennenex.apalhetaperdida.Backend.TimeManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Widget showing current stamina or infinite energy remaining time.
 */
public class StaminaWidget extends Table implements TimeListener {
    private int currentStamina;
    // Max stamina value displayed when no infinite energy is active.
    private int maxStamina;
    // Icon showing stamina or infinite energy.
    private Image icon;
    // Label showing "current/max" or remaining time.
    private Label label;
    /**
     * Used by refresh to swap between the stamina icon and the super icon.
     */
    private TextureAtlas atlas;
    // String rendered in the label (stamina fraction or formatted time).
    private String text;
    // Infinite energy time remaining expressed in milliseconds.
    private long remainingMillis;
    // Formatter used to display two-digit time fields ("hh:mm").
    private DecimalFormat timeFormat;
    /**
     * Together with the flag below, records which display is applied, so refresh swaps the icon
     * and color once per change instead of every frame.
     */
    private boolean showingNormal = false;
    private boolean showingInfinite = false;

    // Base color used by the label when not in infinite energy mode.
    private Color normalColor;

    public StaminaWidget(TextureAtlas atlas, int maxStamina, int currentStamina, Color color) {
        // Delegates with a default label left padding of 50.
        this(atlas, maxStamina, currentStamina, color, 50f);
    }

    /**
     * Formats the remaining time to be displayed in the label.
     * @param millis Remaining time in milliseconds.
     * @return String representing the remaining time.
     */
    private String formatTime(long millis) {
        // Under one day the text is hours:minutes, and any leftover seconds round the minutes up;
        // a minute count that wraps to zero adds an hour. Example: 1 h 59 m 30 s gives minutes 0
        // and shows "02:00".
        if (millis < 24L * 60L * 60L * 1000L) { // less than one day
            TimeCounter tc = new TimeCounter(millis);

            long totalHours;
            long displayMinutes;

            if (tc.getSeconds() % 60L > 0L) {
                displayMinutes = (tc.getMinutes() + 1L) % 60L;
            } else {
                displayMinutes = tc.getMinutes() % 60L;
            }

            if (displayMinutes % 60L == 0L) {
                totalHours = tc.getHours() + 1L;
            } else {
                totalHours = tc.getHours();
            }

            return timeFormat.format(totalHours) + ":" + timeFormat.format(displayMinutes);
        } else {
            // Longer spans are rounded up to whole days: 36 hours gives 2 and the "days" message,
            // while exactly 24 hours gives 1 and the "day" message.
            long days = (millis / (24L * 60L * 60L * 1000L)) + ((millis % (24L * 60L * 60L * 1000L) > 0) ? 1 : 0);

            if (days > 1) {
                return MainGame.getInstance().getLocaleBundle().format("days", days);
            } else {
                return MainGame.getInstance().getLocaleBundle().format("day");
            }
        }
    }

    /**
     * Updates the text to be displayed in the label based on the current stamina.
     */
    private void updateText(){
        // Example: 5 of 20 renders as "05/20"; only the current value is zero-padded.
        text = String.format(Locale.US, "%02d", currentStamina) + "/" + String.valueOf(maxStamina);
        label.setText(text);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Only a visible widget is checked. Permanent infinite energy hides it for good, since
        // nothing in this class shows it again.
        if (this.isVisible()) {
            if (GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever()) {
                this.setVisible(false);
            }
        }
        // Runs on every act call, including after the widget is hidden.
        refresh();
    }

    public void setCurrent(int newCount){
        this.currentStamina = newCount;
        // While infinite energy is shown, the next refresh replaces this text with the remaining
        // time.
        updateText();
    }

    /**
     * Refreshes the widget display based on the infinite energy status.
     * Switches between infinite energy display and maximum stamina.
     */
    public void refresh() {
        if (GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {
            if (!showingInfinite) {
                showingInfinite = true;
                showingNormal = false;
                // The drawable is taken from a throwaway Image built on the region.
                icon.setDrawable(new Image(atlas.findRegion("stamina-icon_super")).getDrawable());
                label.setColor(Palette.caramel);
            }

            InfiniteEnergy energy = GameContext.getInstance().getPlayerData().getInfiniteEnergy();
            if (energy.isForever()) {
                label.setText(this.formatTime(remainingMillis));
            } else {
                // Remaining time is the total duration minus the time since start on the game
                // clock. Example: a 3,600,000 ms total started 600,000 ms ago leaves 3,000,000 ms,
                // shown as "00:50".
                remainingMillis = energy.getTotalDuration() - (TimeManager.getInstance().getGameTime().getMillis() - energy.getInitialTime());
                label.setText(this.formatTime(remainingMillis));
            }

        } else {
            if (!showingNormal) {
                showingNormal = true;
                showingInfinite = false;
                icon.setDrawable(new Image(atlas.findRegion("field_stamina")).getDrawable());
                // Switching back rebuilds the fraction text, since the label last held a time.
                text = String.format(Locale.US, "%02d", currentStamina) + "/" + String.valueOf(maxStamina);
                label.setText(text);
                label.setColor(normalColor);
            }
        }
    }

    @Override
    public void updateTime(long delta) {
        // Ticks down between refreshes; refresh overwrites this value from the game clock when the
        // energy is not permanent.
        remainingMillis -= delta;
    }

    public StaminaWidget(TextureAtlas atlas, int maxStamina, int currentStamina, Color color, float labelLeftPad) {
        TimeManager.getInstance().removeTimedObject(this);
        timeFormat = new DecimalFormat("00");
        this.maxStamina = maxStamina;
        this.currentStamina = currentStamina;
        this.atlas = atlas;
        this.normalColor = color;

        if (GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {
            InfiniteEnergy energy = GameContext.getInstance().getPlayerData().getInfiniteEnergy();
            icon = new Image(atlas.findRegion("stamina-icon_super"));
            // Reassigns the parameter so the label style below starts in the infinite energy
            // color.
            color = Palette.caramel;

            if (energy.isForever()) {
                // Permanent energy starts with this symbol; remainingMillis keeps its default
                // value here.
                text = "∞";
                showingNormal = false;
                showingInfinite = true;
            } else {
                remainingMillis = energy.getTotalDuration() - (TimeManager.getInstance().getGameTime().getMillis() - energy.getInitialTime());
                text = this.formatTime(remainingMillis);
                showingNormal = false;
                showingInfinite = true;
            }
        } else {
            icon = new Image(atlas.findRegion("field_stamina"));
            text = String.format(Locale.US, "%02d", currentStamina) + "/" + String.valueOf(maxStamina);
            showingNormal = true;
            showingInfinite = false;
        }

        Container staminaIcon = new Container<>(icon);
        // Sized from the stamina field region for both icons, so swapping icons keeps the same
        // box.
        staminaIcon.size(atlas.findRegion("field_stamina").originalWidth, atlas.findRegion("field_stamina").originalHeight);
        staminaIcon.align(Align.center);

        BitmapFont font = FontCache.getInstance().getLuckFont();
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, color);
        label = new Label(text, labelStyle);
        label.setFontScale(FontSize.FONT_SMALL.getScale());
        label.setAlignment(Align.center);

        Container staminaLabel = new Container<>(label);
        staminaLabel.padLeft(labelLeftPad);

        Stack container = new Stack();
        container.add(staminaIcon);
        container.add(staminaLabel);
        add(new Container(container));

        // Registered last, after remainingMillis has its starting value.
        TimeManager.getInstance().addTimedObject(this);
        // Enables transform so that scale and rotation applied to this table also affect its
        // children.
        this.setTransform(true);
    }
}
