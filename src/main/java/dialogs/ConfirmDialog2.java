/*
 * A yes/no confirmation modal built on ModalBase, with a title, a wrapped message and a cancel and
 * a confirm button on a board. show() waits, then fades and grows the dialog in, enables its
 * buttons, darkens the background and runs the show callback. Pressing a button makes the
 * background see-through again and shrinks and fades the dialog out. It then runs that button's
 * callback, disables and rescales the buttons and removes the dialog from its parent. The busy
 * flag stops a second press from starting another close while one is still playing.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ConfirmDialog2 extends ModalBase {
    protected Label title;
    protected Label message;
    protected MenuButton cancelButton;
    protected MenuButton confirmButton;
    /**
     * Callbacks run after the closing animation; either may be null, in which case the close
     * simply skips it.
     */
    private Runnable cancelAction;
    private Runnable confirmAction;
    /**
     * Set when a close sequence starts and cleared at its end, so extra taps during the 0.2 second
     * fade are ignored.
     */
    private boolean busy = false;

    public ConfirmDialog2(
            TextureAtlas atlas, Runnable show, Runnable confirm,
            Runnable cancel
    ) {
        // Passes suppress as false, so both buttons are laid out side by side.
        this(atlas, show, confirm, cancel, false);
    }

    /**
     * Swaps the background for a fully transparent 1x1 texture, removing the dim set by dim()
     * before the dialog fades away.
     */
    private void makeTransparent(){
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pm.setColor(new Color(0, 0, 0, 0));
        pm.fill();
        this.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pm))));

    }

    /**
     * Ignored while busy; otherwise it starts the close animation and the confirm callback fires
     * only after the fade and shrink have finished.
     */
    private void confirm(){
        if (!busy){
            busy = true;
            this.makeTransparent();
            this.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.fadeOut(0.2f),
                            Actions.scaleTo(0.6f,0.6f,0.2f)
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The callback runs before the buttons are disabled and rescaled, and
                            // busy is cleared before removeActor, so the next show() finds the
                            // dialog ready to use again.
                            if (confirmAction != null) confirmAction.run();
                            disableButtons();
                            resetButtons();
                            busy = false;
                        }
                    }),
                    Actions.removeActor()
            ));
        }
    }

    /**
     * Fills the dialog's own background with half-opaque black, dimming whatever lies behind it
     * once the dialog is fully shown.
     */
    private void dim(){
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pm.setColor(new Color(0, 0, 0, 0.5f));
        pm.fill();
        this.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pm))));
    }

    /**
     * Puts both buttons back at their normal scale through MenuButton.resetScale, so a button
     * still shrunk from the last press does not show up in the next appearance.
     */
    private void resetButtons(){
        cancelButton.resetScale();
        confirmButton.resetScale();

    }

    /**
     * Mirrors confirm() but runs the cancel callback; both share the busy flag, so only one of
     * them can be closing the dialog at a time.
     */
    private void cancel(){
        if (!busy){
            busy = true;
            this.makeTransparent();
            this.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.fadeOut(0.2f),
                            Actions.scaleTo(0.6f,0.6f,0.2f)
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelAction != null) cancelAction.run();
                            disableButtons();
                            resetButtons();
                            busy = false;
                        }
                    }),
                    Actions.removeActor()
            ));
        }
    }

    /**
     * Called from the constructor and at the end of every close, so buttons never take input while
     * the dialog is hidden or animating.
     */
    protected void disableButtons(){
        this.cancelButton.setDisabled(true);
        this.confirmButton.setDisabled(true);
    }

    public void enableButtons(){
        this.cancelButton.setDisabled(false);
        this.confirmButton.setDisabled(false);
    }

    /**
     * The delay lets a caller stagger the dialog after other animations. The buttons become
     * enabled only in the final step, after the 0.2 second fade-in and scale from 0.6 to 1.0, so
     * taps during the entrance do nothing.
     */
    public void show(float delay){
        resetButtons();
        this.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                        Actions.fadeIn(0.2f),
                        Actions.scaleTo(1.0f,1.0f,0.2f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        enableButtons();
                        dim();
                        // Reads showAction into a local before the null check and only then runs
                        // it.
                        Runnable action = showAction;
                        if (action != null) { action.run(); }
                    }
                })));
    }

    public void setCancelText(String cancelText){
        this.cancelButton.setText(cancelText);
    }

    public void setCancelAction(Runnable cancelAction){
        this.cancelAction = cancelAction;
    }

    /**
     * busy is private and is cleared only at the end of a confirm or cancel sequence, which cannot
     * start while it is set. After this call, button presses no longer close the dialog.
     */
    public void markBusy(){
        busy = true;
    }

    public void setConfirmText(String confirmText){
        this.confirmButton.setText(confirmText);
    }

    public void setConfirmAction(Runnable confirmAction){
       this.confirmAction = confirmAction;
    }

    public void setMessage(String msg) {
        this.message.setText(msg);
    }

    public void setTitle(String msg) {
        this.title.setText(msg);
    }

    public void addCancelListener(ChangeListener listener){
        this.cancelButton.addListener(listener);
    }

    public void addConfirmListener(ChangeListener listener){
        this.confirmButton.addListener(listener);
    }

    /**
     * Re-applies each button's current style to itself through applyStyle.
     */
    public void resetState(){
        this.confirmButton.applyStyle(this.confirmButton.getStyle());
        this.cancelButton.applyStyle(this.cancelButton.getStyle());
    }

    /**
     * With suppress true, the cancel button is still built and wired but never added to the board,
     * and the confirm button spans both columns alone.
     */
    public ConfirmDialog2(TextureAtlas atlas, Runnable show, Runnable confirm,
                          Runnable cancel, boolean suppress
    ) {
        super(atlas);

        this.showAction = show;
        this.confirmAction = confirm;
        this.cancelAction = cancel;

        // board visual
        NinePatchDrawable np = new NinePatchDrawable(atlas.createPatch("modal_logout"));
        // Replaces the "modal_board" patch that ModalBase set on the board.
        this.board.setBackground(np);

        Label.LabelStyle font1 = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown);

        this.title = new Label("", font1);
        this.title.setFontScale(FontSize.FONT_TITLE.getScale());
        this.title.setAlignment(Align.center);

        this.message = new Label("", font1);
        this.message.setFontScale(FontSize.FONT_NORMAL.getScale());
        this.message.setAlignment(Align.center);
        this.message.setWrap(true);

        BitmapFont labelFont = FontCache.getInstance().getLuckFont();

        Color labelColor = Palette.coral;
        Color textColor = Palette.crimson;

        NinePatchDrawable background = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable contents = new NinePatchDrawable(atlas.createPatch("ui_button_full"));

        // The outer patch is tinted crimson and the inner face coral; the same style object is
        // shared by both buttons.
        ButtonDrawables buttonDrawables = new ButtonDrawables(
                background.tint(textColor),
                contents.tint(labelColor)
        );

        AnimatedButton.AnimatedButtonStyle buttonStyle =
                new AnimatedButton.AnimatedButtonStyle(
                        buttonDrawables, textColor,
                        6f, labelFont, null, 25f,
                        FontSize.FONT_BUTTON
                );

        // Confirm plays the general button sound; the cancel button below uses the close sound
        // instead.
        this.confirmButton = new MenuButton("", buttonStyle, false, SoundManager.getInstance().getButtonSound());
        this.confirmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                confirm();
            }
        });
        this.cancelButton = new MenuButton("", buttonStyle, false, SoundManager.getInstance().getCloseSound());
        this.cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                cancel();
            }
        });

        // Title and message each span the two button columns; the message is fixed to 70% of the
        // base width so its wrapping does not depend on the text length.
        this.board.add(this.title).colspan(2).padLeft(20).padRight(20);
        this.board.row();
        this.board.add(this.message).colspan(2).width(MainGame.getBaseWidth() * 0.7f);
        this.board.row();
        if (!suppress){
            this.board.add(this.cancelButton).pad(30,30,30,30);
            this.board.add(this.confirmButton).pad(30,0,30,30);
        }
        else {
            this.board.add(this.confirmButton).colspan(2).pad(30,30,30,30);
        }

        // Buttons start disabled and only become usable once show() completes its animation.
        this.disableButtons();
        this.setTouchable(Touchable.enabled);
    }
}
