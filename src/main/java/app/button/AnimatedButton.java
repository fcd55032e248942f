/*
 * A scene2d Button that uses scaling as feedback. A press shrinks it to pressScale, and a toggle
 * then grows it to toggleScale and back, plays the given sound and can run a callback once it ends
 * checked. The constructor lays out either a supplied table or an icon and/or text. Text is drawn
 * twice: a font-colored label pushed down and a white label pushed up by the style's textOffset.
 * Sizing comes from AnimatedButtonStyle, whose fixed preferred sizes take priority over the
 * content and background. Clicks and toggle() both run animatePress before animateToggle, so the
 * bounce waits for the shrink to finish.
 */
package app.button;

import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.SoundEffect;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class AnimatedButton extends Button {

    /**
     * Kept alongside Button's own style so getStyle can return the subtype; applyStyle sets both.
     */
    protected AnimatedButtonStyle style;
    /**
     * Run at the end of the toggle bounce, and only if it is non-null and the button is checked at
     * that moment.
     */
    private Runnable onCheck = null;

    // Scale
    private float pressScale = 0.8f;
    /**
     * Peak scale of the bounce in animateToggle; the bounce itself settles at 1.
     */
    private float toggleScale = 1.15f;
    /**
     * Scale the button snaps to before each press and on resetScale.
     */
    private float restScale = 1f;

    //Sound
    protected SoundEffect sound;

    //UI
    protected Label textLabel;
    /**
     * White copy of the text, raised by textOffset. It is null when the button has no text, and
     * getPrefWidth checks that to decide whether to add extraWidth.
     */
    protected Label highlightLabel;
    /**
     * Holds the two text labels for a text button, or the two icon copies for an icon-only button.
     */
    protected Stack stack;
    protected Image icon;

    public AnimatedButton(String text, AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        this(null, null, text, false, style, autoCenter, soundEffect);
    }

    public AnimatedButton(Image icon, String text, AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        this(null, icon, text, false, style, autoCenter, soundEffect);
    }

    public AnimatedButton(Table table, AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        this(table, null, null, false, style, autoCenter, soundEffect);
    }

    /**
     * Builds the content in one of three forms: the table alone when given (icon and text are then
     * ignored), an icon followed by text (beside it with a 10 unit gap, or above it when row is
     * true), or a stack for icon-only or text-only. applyStyle runs first so the style fields are
     * set before layout reads them; no labels exist yet, so only the style is stored.
     */
    public AnimatedButton(Table table, Image icon, String text, boolean row, AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        applyStyle(style);

        // Scale actions only show when transform is on; without it the group draws its children
        // unscaled.
        setTransform(true);

        sound = soundEffect;

        // A null textOffset is treated as 0 here, as it is in applyStyle.
        Float textOffset = style.textOffset != null ? style.textOffset : 0;

        if (table != null) {
            add(table);
        } else {
            this.icon = icon;

            if (icon != null) {
                if (text != null) {
                    if (row) {
                        add(this.icon).row();
                    } else {
                        add(this.icon).padRight(10);
                    }
                } else {
                    // Icon only: the icon stacked over a copy tinted with the font color, offset in opposite directions
                    stack = new Stack();
                    Container<Image> iconContainer = new Container<Image>(this.icon);
                    iconContainer.padBottom(textOffset);
                    // The icon's drawable must be a TextureRegionDrawable or this cast throws. The
                    // tinted copy is added to the stack first so it draws beneath the original.
                    Image tintedIcon = new Image(((TextureRegionDrawable) icon.getDrawable()).tint(style.fontColor));
                    Container<Image> tintedContainer = new Container<Image>(tintedIcon);
                    tintedContainer.padBottom(-textOffset);
                    stack.add(tintedContainer);
                    stack.add(iconContainer);
                    add(stack);
                }
            }

            if (text != null) {
                // The font-colored label is lowered by a negative bottom pad, and the white label
                // is added last so it draws on top, raised by textOffset.
                stack = new Stack();
                textLabel = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
                textLabel.setFontScale(style.fontSize.getScale());
                textLabel.setAlignment(Align.center);
                Container<Label> textContainer = new Container<Label>(textLabel);
                textContainer.padBottom(-textOffset);
                stack.add(textContainer);

                // A textOffset of 0 or less hides the colored copy, leaving only the white label.
                if (textOffset > 0) {
                    textLabel.setVisible(true);
                } else {
                    textLabel.setVisible(false);
                }

                highlightLabel = new Label(text, new Label.LabelStyle(style.font, Color.WHITE));
                highlightLabel.setFontScale(style.fontSize.getScale());
                highlightLabel.setAlignment(Align.center);
                Container<Label> highlightContainer = new Container<Label>(highlightLabel);
                highlightContainer.padBottom(textOffset);
                stack.add(highlightContainer);

                add(stack);
            }
        }

        // Scaling pivots on the center of the preferred size, so the press and bounce shrink and
        // grow in place rather than from the bottom-left corner.
        setOrigin(getPrefWidth() / 2, getPrefHeight() / 2);

        // Instant action, so the button is at restScale after its first act.
        addAction(Actions.scaleTo(restScale, restScale));

        // libGDX's Button checks itself on a click without calling toggle(), so a click plays
        // toggle's press, bounce and sound here, ahead of Button's own listener: the press clears
        // the button's actions, so it must come before the change listeners add theirs.
        getListeners().insert(0, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Disabled buttons get neither animation nor sound.
                if (isDisabled()) return;
                animatePress();
                animateToggle();
                MusicPlayer.getInstance().playSound(sound);
            }
        });
    }

    /**
     * Waits for any running scale animations to finish, then grows to toggleScale and back to 1
     * over 0.166s each with a circular ease, and finally runs onCheck when checked. Non-scale
     * actions are dropped so they cannot run alongside the bounce. Example: right after
     * animatePress the pending actions are the instant rest snap (0 left) and the 0.166s shrink
     * with 0 elapsed, so the delay is 0.166 and the bounce starts as the shrink ends.
     */
    public void animateToggle() {
        if(!isDisabled()) {
            float delay = 0f;

            for (Action a : getActions()) {
                if (a instanceof ScaleToAction) {
                    ScaleToAction sta = (ScaleToAction)a;
                    // Remaining time of each pending scale action; the times are summed as if the
                    // actions ran one after another.
                    delay += sta.getDuration() - sta.getTime();
                } else {
                    removeAction(a);
                }
            }

            DelayAction delayAction = Actions.delay(delay);
            ScaleToAction scaleOutAction = Actions.scaleTo(toggleScale, toggleScale, 0.166f, Interpolation.circle);
            ScaleToAction scaleInAction = Actions.scaleTo(1f, 1f, 0.166f, Interpolation.circle);

            // onCheck is read when the sequence ends, not when it is queued. It is skipped if
            // clearActions removes the sequence first, as animatePress does.
            addAction(Actions.sequence(delayAction, scaleOutAction, scaleInAction, Actions.run(new Runnable() {
                public void run() {
                    if(onCheck != null) {
                        if(isChecked()) {
                            onCheck.run();
                        }
                    }
                }
            })));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

    }

    /**
     * A fixed style.prefHeight is returned as is; otherwise the content height is used, raised to
     * at least the background's minimum height.
     */
    @Override
    public float getPrefHeight() {
        float superHeight = super.getPrefHeight();

        if(style.prefHeight != null) {
            return style.prefHeight;
        } else if(style.background != null) {
            return Math.max(superHeight, style.background.getMinHeight());
        } else {
            return superHeight;
        }
    }

    /**
     * Same order as getPrefHeight, plus extraWidth on both sides when there is text. A fixed
     * prefWidth returns early, so extraWidth is not added to it. Example: content 100 wide,
     * background minimum 120 and extraWidth 10 with text gives 140. extraWidth is unboxed here, so
     * it must be set for text buttons.
     */
    @Override
    public float getPrefWidth() {
        float superWidth = super.getPrefWidth();

        if(style.prefWidth != null) {
            return style.prefWidth;
        } else if(style.background != null) {
            superWidth = Math.max(superWidth, style.background.getMinWidth());
        }

        if(highlightLabel != null) {
            superWidth += style.extraWidth * 2;
        }

        return superWidth;
    }

    /**
     * Repeats the constructor's origin setup; call it after content or style changes the preferred
     * size so scaling stays centered.
     */
    public void centerOrigin() {
        float width = getPrefWidth();
        float height = getPrefHeight();
        this.setOrigin(width / 2, height / 2);
    }

    @Override
    public AnimatedButtonStyle getStyle() {
        return this.style;
    }

    /**
     * Only for text buttons, since both labels are created together and are null otherwise. The
     * origin is not recentered.
     */
    public void setText(String text) {
        this.highlightLabel.setText(text);
        this.textLabel.setText(text);
    }

    /**
     * Sets the scale at once; queued scale actions are left in place and can move it again.
     */
    public void resetScale() {
        this.setScale(restScale, restScale);
    }

    /**
     * Button.toggle flips the checked state and fires a ChangeEvent, so listeners such as
     * ImageSwapButton's run before the animation starts.
     */
    @Override
    public void toggle() {
        super.toggle();
        animatePress();
        animateToggle();
        MusicPlayer.getInstance().playSound(sound);
    }

    public void setToggleScale(float toggleScale) {
        this.toggleScale = toggleScale;
    }

    public void setPressScale(float pressScale) {
        this.pressScale = pressScale;
    }

    /**
     * Takes effect on the next act through an instant scale action, and is used by later presses
     * and resetScale.
     */
    public void setRestScale(float restScale) {
        this.restScale = restScale;
        addAction(Actions.scaleTo(restScale, restScale));
    }

    /**
     * Refreshes the existing labels' font, color and scale. Label positions from textOffset are
     * set only by the constructor and do not change here. The constructor calls this before any
     * label exists, so then only the style fields are set.
     */
    public void applyStyle(AnimatedButtonStyle style) {
        if(style == null) throw new NullPointerException("style cannot be null");
        if(textLabel != null) {
            this.textLabel.setStyle(new Label.LabelStyle(style.font, style.fontColor));
            this.textLabel.setFontScale(style.fontSize.getScale());

            // A null or non-positive textOffset hides the colored copy, matching the constructor.
            if(style.textOffset != null && style.textOffset > 0) {
                this.textLabel.setVisible(true);
            } else {
                this.textLabel.setVisible(false);
            }
        }

        if(highlightLabel != null) {
            this.highlightLabel.setStyle(new Label.LabelStyle(style.font, Color.WHITE));
            this.highlightLabel.setFontScale(style.fontSize.getScale());
        }

        super.setStyle(style);
        this.style = style;
    }

    /**
     * Changes the checked state, firing the change event, without the press, bounce or sound.
     */
    public void toggleWithoutEffects() {
        super.toggle();
    }

    /**
     * Clearing first stops any bounce, including its pending onCheck, so each press restarts from
     * restScale.
     */
    public void animatePress() {
        if(!isDisabled()) {
            clearActions();
            ScaleToAction scaleIn = Actions.scaleTo(restScale, restScale);
            ScaleToAction scaleOut = Actions.scaleTo(pressScale, pressScale, 0.166f, Interpolation.circle);
            // Added first so it acts first in the frame: it snaps to restScale, and the shrink
            // then starts from that scale instead of from wherever the last animation left off.
            addAction(scaleIn);
            addAction(scaleOut);
        }
    }

    /**
     * Uses one drawable for up, down and checked, so the look does not change with state and
     * scaling is the only feedback. A null prefWidth or prefHeight means the size comes from the
     * content.
     */
    public static class AnimatedButtonStyle extends ButtonStyle {

        public Drawable background;
        public Color fontColor;
        public Float textOffset;
        public BitmapFont font;
        public Float prefWidth;
        public Float prefHeight;
        public Float extraWidth;
        public FontSize fontSize;

        /**
         * Background-only style: font fields and extraWidth stay null, so it only suits buttons
         * without text.
         */
        public AnimatedButtonStyle(Drawable background) {
            super(background, background, background);
            this.background = background;
        }

        public void setPrefHeight(float prefHeight) {
            this.prefHeight = prefHeight;
        }

        public void setPrefWidth(float prefWidth) {
            this.prefWidth = prefWidth;
        }

        /**
         * The constructors that don't take them set extraWidth to 0 and prefWidth to null.
         */
        public AnimatedButtonStyle(Drawable background, Color fontColor, Float textOffset, BitmapFont font, FontSize fontSize) {
            super(background, background, background);
            this.background = background;
            this.fontColor = fontColor;
            this.textOffset = textOffset;
            this.font = font;
            this.prefWidth = null;
            this.extraWidth = 0f;
            this.fontSize = fontSize;
        }

        public AnimatedButtonStyle(Drawable background, Color fontColor, Float textOffset, BitmapFont font, Float prefWidth, FontSize fontSize) {
            super(background, background, background);
            this.background = background;
            this.fontColor = fontColor;
            this.textOffset = textOffset;
            this.font = font;
            this.prefWidth = prefWidth;
            this.extraWidth = 0f;
            this.fontSize = fontSize;
        }

        public AnimatedButtonStyle(Drawable background, Color fontColor, Float textOffset, Float extraWidth, BitmapFont font, FontSize fontSize) {
            super(background, background, background);
            this.background = background;
            this.fontColor = fontColor;
            this.textOffset = textOffset;
            this.font = font;
            this.prefWidth = null;
            this.extraWidth = extraWidth;
            this.fontSize = fontSize;
        }

        public AnimatedButtonStyle(Drawable background, Color fontColor, Float textOffset, BitmapFont font, Float prefWidth, Float extraWidth, FontSize fontSize) {
            super(background, background, background);
            this.background = background;
            this.fontColor = fontColor;
            this.textOffset = textOffset;
            this.font = font;
            this.prefWidth = prefWidth;
            this.extraWidth = extraWidth;
            this.fontSize = fontSize;
        }
    }
}
