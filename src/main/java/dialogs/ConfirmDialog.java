/*
 * Shows a localized yes/no confirmation as a scene2d Table that fades and scales in and out. The
 * constructor lays out a padded board with a wrapped title spanning two columns, puts the cancel
 * and confirm buttons beneath it, and then queues actions that leave the table transparent at 0.6
 * scale. The caller adds the table to a stage and calls show(). Confirm runs the given Runnable
 * and then hide(), which shrinks, re-centres and removes the table, while cancel only invokes the
 * caller's listener.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

public class ConfirmDialog extends Table {
    /**
     * Stored from the constructor; hide() reads the world size from it.
     */
    private com.badlogic.gdx.scenes.scene2d.Stage stage;
    private I18NBundle bundle;
    private Table content;

    public ConfirmDialog(Stage stage, TextureAtlas skin, ChangeListener cancelListener, final Runnable r) {
        this.stage = stage;

        bundle = MainGame.getInstance().getLocaleBundle();

        // Tables skip transforms by default, so without this the scale actions would have no
        // visible effect.
        setTransform(true);

        Table container = new Table();
        add(container);

        content = new Table();
        content.background(new NinePatchDrawable(skin.createPatch("modal_board_thin")));

        Container contentContainer = new Container(content);
        contentContainer.pad(25, 25, 25, 25);
        container.add(contentContainer);

        // The palette color is copied, so changing the label's color leaves the shared palette
        // entry alone.
        Label title = new Label(bundle.format("writeConfirm"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), new Color(Palette.brown)));
        title.setAlignment(Align.center);
        title.setWrap(true);
        title.setFontScale(FontSize.FONT_NORMAL.getScale());
        // colspan 2 lets the title span both button columns in the row added below; its width is
        // 70% of the game's base width, not of this table.
        content.add(title).width(MainGame.getBaseWidth() * 0.7f).colspan(2);

        NinePatchDrawable backButtonDrawable = new NinePatchDrawable(skin.createPatch("ui_back_button_full"));
        NinePatchDrawable middleButtonDrawable = new NinePatchDrawable(skin.createPatch("ui_button_full"));
        ButtonDrawables drawables = new ButtonDrawables(
                backButtonDrawable.tint(Palette.crimson),
                middleButtonDrawable.tint(Palette.coral)
        );

        final AnimatedButtonStyle animatedButtonStyle = new AnimatedButtonStyle(
                drawables,
                Palette.crimson,
                6f,
                FontCache.getInstance().getLuckFont(),
                FontSize.FONT_BUTTON
        );

        MenuButton okButton = new MenuButton(
                bundle.format("confirm"),
                animatedButtonStyle,
                false,
                SoundManager.getInstance().getButtonSound()
        );

        // r runs before the hide starts, so whatever it does happens while the dialog is still
        // fully shown.
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                r.run();
                hide(0f);
            }
        });

        MenuButton cancelButton = new MenuButton(
                bundle.format("cancel"),
                animatedButtonStyle,
                false,
                SoundManager.getInstance().getButtonSound()
        );

        // Cancel gets only the caller's listener; the dialog does not hide itself here, so closing
        // it is left to that listener.
        cancelButton.addListener(cancelListener);

        content.row();
        content.add(cancelButton).padTop(20).padRight(20);
        content.add(okButton).padTop(20);

        // Start hidden and shrunk until show() is called
        addAction(Actions.fadeOut(0f));
        addAction(Actions.scaleTo(0.6f, 0.6f));
    }

    /**
     * Waits delay seconds, then fades in and grows to full size over 0.2 s. It does not add the
     * table to a stage; the caller must already have done that.
     */
    public void show(float delay) {
        addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                        Actions.fadeIn(0.2f),
                        Actions.scaleTo(1f, 1f, 0.2f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {}
                })
        ));
    }

    /**
     * After a 0.2 s fade and shrink back to 0.6, the table's lower-left corner is placed at the
     * world centre and the table is removed from its parent, so a later show() needs it added
     * again first.
     */
    public void hide(float delay) {
        addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                        Actions.fadeOut(0.2f),
                        Actions.scaleTo(0.6f, 0.6f, 0.2f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Vector2 screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
                        setPosition(screenSize.x / 2, screenSize.y / 2);
                    }
                }),
                Actions.removeActor()
        ));
    }

    @Override
    public float getPrefHeight () {
        return 500.0f;
    }

    @Override
    public float getPrefWidth () {
        return 600.0f;
    }
}
