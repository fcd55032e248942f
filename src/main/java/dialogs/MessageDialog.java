/*
 * Shows a modal message board with a title, a wrapped message, a close button and one action
 * button over a dark, touch-blocking overlay. When coins is above zero the action button charges
 * that price; otherwise it carries actionMessage. Both kinds first check network access, though
 * indent lets the text button skip the check, and when offline they stack a ConnectionErrorDialog
 * on the stage and leave the board open. The constructor gathers the actors into an ActorBundle;
 * show() scales them in, and hide() scales them out, removes them and calls onConfirm, while
 * onBackPressed sends the back key to the error panel or to the close button.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.LevelSelectScreen;
import br.com.fennenex.apalhetaperdida.WorldSelectScreen;

import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

public class MessageDialog {
    private Vector2 screenSize;
    private Stage stage;
    private DialogCallback listener;
    private TextureAtlas atlas;

    private Table overlay;
    private Table background;
    private Container<Label> titleContainer;
    private Label messageLabel;
    private MenuButton closeButton;
    private MenuButton actionButton;
    /**
     * Null until the first offline tap; each offline tap replaces it with a new panel.
     */
    private ConnectionErrorDialog loadingPanel;
    private ActorBundle layout;

    /**
     * Builds every actor without touching the stage. indent makes the board 100 units taller, 817
     * against 717, and every vertical padding set below grows by the same 100.
     */
    public MessageDialog(TextureAtlas atlas, final MainGame game, final Stage stage, String title, String message, final int coins, String actionMessage, final boolean indent, final DialogCallback listener) {
        this.screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        this.stage = stage;
        this.listener = listener;
        this.atlas = atlas;

        background = new Table();
        background.setBackground(new NinePatchDrawable(atlas.createPatch("modal_board_thin")));
        background.setSize(690, indent ? 817 : 717);

        Table innerTable = new Table();
        Label titleLabel = new Label(title, new LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown));
        titleLabel.setFontScale(FontSize.FONT_BIG.getScale());
        titleContainer = new Container<Label>(titleLabel);
        innerTable.add(titleContainer).align(Align.center);

        Table messageTable = new Table();
        BitmapFont labelFont = FontCache.getInstance().getLuckFont();
        // Enables color markup in the message; the flag sits on the font's data, so it applies to
        // every label drawn with that font object.
        labelFont.getData().markupEnabled = true;

        LabelStyle labelStyle = new LabelStyle(labelFont, Color.WHITE);
        messageLabel = new Label(message, labelStyle);
        messageLabel.setFontScale(FontSize.FONT_BUTTON.getScale());

        // The message column is 540 wide inside the 690-wide board, and wrapping has to be on for
        // lines to break at that width.
        messageTable.add(messageLabel).width(540).align(Align.center);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
        messageLabel.pack();

        List<Actor> list = new ArrayList<Actor>();
        list.add(background);
        list.add(innerTable);
        list.add(messageTable);

        NinePatchDrawable backButtonDrawable = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable middleButtonDrawable = new NinePatchDrawable(atlas.createPatch("ui_button_full"));
        ButtonDrawables drawables = new ButtonDrawables(
                backButtonDrawable.tint(Palette.crimson),
                middleButtonDrawable.tint(Palette.coral)
        );

        final AnimatedButtonStyle animatedButtonStyle = new AnimatedButtonStyle(
                drawables,
                Palette.crimson,
                6f,
                FontCache.getInstance().getLuckFont(),
                null,
                25f,
                FontSize.FONT_TITLE
        );

        TextureAtlas.AtlasRegion closeFrame = atlas.findRegion("bt_close");
        TextureRegionDrawable drawable = new TextureRegionDrawable(closeFrame);
        // An image-only style built from the bt_close region, so this button carries no text.
        AnimatedButtonStyle closeButtonStyle = new AnimatedButtonStyle(drawable);
        closeButton = new MenuButton(
                closeButtonStyle,
                false,
                SoundManager.getInstance().getCloseSound()
        );

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                hide();
            }
        });

        // Offsets the icon 650 units from the button's left edge, close to the board's 690 width.
        closeButton.padLeft(650);

        // With a price, the button shows the coin icon and the amount instead of actionMessage,
        // and the close button joins the bundle. In the other branch the close button is still
        // built but never added to the bundle.
        if(coins > 0) {
            actionButton = new MenuButton(
                    new Image(atlas.findRegion("ico_coin")),
                    String.valueOf(coins),
                    animatedButtonStyle,
                    false,
                    SoundManager.getInstance().getButtonSound()
            );

            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Hides first in both online cases, so the board animates out whether or not
                    // the purchase goes through.
                    if (game.getGameServices().isNetworkAvailable()) {
                        hide();

                        // Example: with 50 gold and coins = 30, 30 is spent and onCancel runs at
                        // once, while hide()'s onConfirm follows 0.4 s later when the animation
                        // ends. With 20 gold nothing is spent and the secondary dialog opens
                        // instead.
                        if (GameContext.getInstance().getGold() >= coins) {
                            GameContext.getInstance().spendGold(coins);
                            listener.onCancel();
                        } else {
                            // Not enough gold: offer the secondary dialog, then refresh the current screen
                            game
                                    .getSecondaryDialog(stage, new Runnable() {
                                @Override
                                public void run() {
                                    // When the secondary dialog's runnable fires, the screen from
                                    // getNextScreen() is reopened: level select keeps its
                                    // hard-mode flag, world select is shown animated, and any
                                    // other screen is left as it is.
                                    if (game.getNextScreen() instanceof LevelSelectScreen) {
                                        game.resumeLevelSelect(true, ((LevelSelectScreen) game.getNextScreen()).isHardMode());
                                    } else if (game.getNextScreen() instanceof WorldSelectScreen) {
                                        game.showWorldSelectAnimated(true);
                                    }
                                }
                            })
                                    .open(stage, true);
                        }

                    } else {
                        // Offline: the board stays open, and a full-screen, dark, touch-enabled
                        // backdrop is added beneath a ConnectionErrorDialog; the backdrop fades
                        // from alpha 0 to 0.8 over 0.2 s.
                        Table container = new Table();
                        container.setFillParent(true);
                        container.setBackground(new ColorBackground(Palette.inkBlack));
                        container.setTouchable(Touchable.enabled);

                        loadingPanel = new ConnectionErrorDialog(atlas, container);
                        loadingPanel.setFillParent(true);
                        // Origin at the world centre, so any scaling of the panel happens around
                        // the middle of the screen.
                        loadingPanel.setOrigin(stage.getViewport().getWorldWidth() / 2, stage.getViewport().getWorldHeight() / 2);

                        stage.addActor(container);
                        stage.addActor(loadingPanel);

                        container.setVisible(true);
                        container.addAction(Actions.sequence(
                                Actions.alpha(0),
                                Actions.alpha(0.8f, 0.2f)
                        ));

                        loadingPanel.fadeIn(0f);
                    }
                }
            });

            list.add(actionButton);
            list.add(closeButton);
        } else {
            actionButton = new MenuButton(
                    actionMessage,
                    animatedButtonStyle,
                    false,
                    SoundManager.getInstance().getButtonSound()
            );

            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // indent lets the text button close without a network check; the coin branch
                    // has no such bypass.
                    if (game.getGameServices().isNetworkAvailable() || indent) {
                        hide();
                        listener.onCancel();
                    } else {
                        // Same offline handling as the coin branch: backdrop, panel, and the board
                        // left open.
                        Table container = new Table();
                        container.setFillParent(true);
                        container.setBackground(new ColorBackground(Palette.inkBlack));
                        container.setTouchable(Touchable.enabled);

                        loadingPanel = new ConnectionErrorDialog(atlas, container);
                        loadingPanel.setFillParent(true);
                        loadingPanel.setOrigin(stage.getViewport().getWorldWidth() / 2, stage.getViewport().getWorldHeight() / 2);

                        stage.addActor(container);
                        stage.addActor(loadingPanel);

                        container.setVisible(true);
                        container.addAction(Actions.sequence(
                                Actions.alpha(0),
                                Actions.alpha(0.8f, 0.2f)
                        ));

                        loadingPanel.fadeIn(0f);
                    }
                }
            });

            list.add(actionButton);
        }

        // Each pad is 100 larger with indent, matching the 100 extra units of board height.
        if(indent) {
            closeButton.padBottom(800f);
            actionButton.padTop(600f);

            titleContainer.padBottom(600f);
        } else {
            closeButton.padBottom(700f);
            actionButton.padTop(500f);

            titleContainer.padBottom(500f);
        }

        layout = new ActorBundle(list, screenSize, 0, indent ? 200f : 0f);
    }

    /**
     * Lays the bundle out again for the stored size and drops leftover actions, such as an
     * unfinished hide, so they cannot fight the new scale-in.
     */
    public void show() {
        layout.updatePosition(screenSize);
        layout.clearAllActions();

        List<Action> actions = new ArrayList<Action>();
        // One new SequenceAction per actor, since a scene2d action runs on only one actor at a
        // time; each actor snaps to scale 0, then fades in and grows to 1 over 0.4 s.
        for(int i = 0; i < layout.getActors().size(); i++) {
            actions.add(new SequenceAction(
                    Actions.scaleTo(0f, 0f),
                    Actions.parallel(
                            Actions.fadeIn(0.4f),
                            Actions.scaleTo(1f, 1f, 0.4f, Interpolation.exp10Out)
                    )
            ));
        }

        layout.addActions(actions);

        overlay = new Table();
        overlay.setFillParent(true);
        overlay.setBackground(new ColorBackground(Palette.inkBlack));
        overlay.setVisible(true);
        overlay.setTouchable(Touchable.enabled);

        overlay.addAction(new SequenceAction(
                Actions.scaleTo(0f, 0f),
                Actions.parallel(
                        Actions.fadeIn(0.4f),
                        Actions.scaleTo(1f, 1f, 0.4f, Interpolation.exp10Out)
                )
        ));

        // The overlay goes on first, so it draws beneath the bundle and catches touches outside
        // the board.
        stage.addActor(overlay);
        layout.addToStage(stage);
    }

    /**
     * True from construction until hide()'s animation has finished; nothing sets stage again
     * afterwards.
     */
    public boolean isShowing() {
        return stage != null;
    }

    /**
     * Fades and shrinks every actor and the overlay over 0.4 s. Teardown rides on the overlay's
     * sequence, which ends at the same moment as the bundle's.
     */
    public void hide() {
        List<Action> actions = new ArrayList<Action>();
        for(int i = 0; i < layout.getActors().size(); i++) {
            actions.add(new SequenceAction(
                    Actions.parallel(
                            Actions.fadeOut(0.4f),
                            Actions.scaleTo(0f, 0f, 0.4f, Interpolation.exp10Out)
                    )
            ));
        }

        overlay.addAction(new SequenceAction(
                Actions.parallel(
                        Actions.fadeOut(0.4f),
                        Actions.scaleTo(0f, 0f, 0.4f, Interpolation.exp10Out)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        layout.removeFromStage();
                        overlay.remove();
                        // onConfirm runs after the actors are removed and before stage is cleared,
                        // whichever button started the hide.
                        listener.onConfirm();

                        stage = null;
                    }
                })
        ));

        layout.addActions(actions);
    }

    public void onBackPressed() {
        // The connection error panel, when shown, takes the back press first
        if(loadingPanel != null && loadingPanel.hasParent()) {
            loadingPanel.toggleOkButton();
        } else {
            // This includes the text-button case, where the close button was never added to the
            // bundle.
            closeButton.toggle();
        }
    }

    /**
     * onCancel comes only from the action button's paths that close the board; onConfirm comes at
     * the end of every hide().
     */
    public interface DialogCallback {
        public void onConfirm();
        public void onCancel();
    }
}
