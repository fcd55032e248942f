/*
 * Builds a scene2d modal with cheat and debug actions: a board, a title, buttons that add gold,
 * add energy, add a reward case, wipe the save and toggle all levels, plus a close button. All of
 * these actors go into one ActorBundle that is positioned from the stage's world size. show() puts
 * a full-screen overlay and the bundle on the stage with a scale-and-fade-in. hide() plays the
 * reverse, removes both, then runs the onClose callback. The overlay field links the two: show()
 * only acts while no overlay is attached, and hide() uses the overlay that show() created.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.AwardCaseSlot;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;

import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

public class GodModeMenu {
    
    /**
     * Recreated on every show() and detached at the end of hide(); whether it is on a stage
     * decides if show() does anything.
     */
    private Table overlay;
    private Vector2 worldSize;
    private Stage stage;
    private Runnable onClose;
    
    private Table board;

    private Container<Label> titleContainer;
    private MenuButton levelsButton;

    private MenuButton goldButton;
    private MenuButton caseButton;

    private MenuButton energyButton;
    private MenuButton deleteSaveButton;

    /**
     * Groups every actor of the modal so they are positioned, animated, added and removed
     * together.
     */
    private ActorBundle menu;

    
    public GodModeMenu(Stage stage, final Runnable onClose) {
        MainGame game = MainGame.getInstance();
        // Read once here; show() repositions the bundle with this stored size, not a fresh
        // viewport reading.
        this.worldSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        this.stage = stage;
        this.onClose = onClose;
        // AssetManager.get throws if this atlas has not finished loading, so the menu can only be
        // built after asset loading.
        TextureAtlas atlas = game.getAssets().get("images/startScreen_textures.atlas", TextureAtlas.class);

        
        board = new Table();
        board.setBackground(new NinePatchDrawable(atlas.createPatch("modal_board_thin")));
        board.setSize(717, 862);

        // The flag is set on the shared font object, so markup becomes enabled for every label
        // using this font, not only the title.
        FontCache.getInstance().getLuckFont().getData().markupEnabled = true;
        this.titleContainer = new Container<Label>(new Label("GodMode", new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK)));
        this.titleContainer.getActor().setFontScale(FontSize.FONT_TITLE.getScale());
        this.titleContainer.padBottom(700.0f);

        List<Actor> list = new ArrayList<>();
        list.add(board);
        list.add(titleContainer);

        // buttons
        NinePatchDrawable btnBackground = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable btnBackgroundDown = new NinePatchDrawable(atlas.createPatch("ui_button_full"));
        // Normal state is the back-button patch tinted crimson; the pressed state is the
        // full-button patch tinted coral.
        app.drawable.ButtonDrawables btnDrawables =
                new app.drawable.ButtonDrawables(btnBackground.tint(Palette.crimson), btnBackgroundDown.tint(Palette.coral));
		
        AnimatedButton.AnimatedButtonStyle animatedStyle =
            new AnimatedButton.AnimatedButtonStyle(btnDrawables, Palette.crimson, 6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_BUTTON);
        // The four text buttons share one style instance, so a change to it affects all of them.
        goldButton = new MenuButton("+1000 GOLD", animatedStyle, false, SoundManager.getInstance().getButtonSound());
        goldButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each click adds exactly 1000 gold to the shared GameContext; nothing here limits
                // repeated clicks.
                GameContext.getInstance().addGold(1000);
            }
        });
        energyButton = new MenuButton("+ Refil de Energia", animatedStyle, false, SoundManager.getInstance().getButtonSound());
        energyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each click adds a fixed 50 energy through GameContext.
                GameContext.getInstance().addEnergy(50);
            }
        });
        caseButton = new MenuButton("+1 CASE", animatedStyle, false, SoundManager.getInstance().getButtonSound());
        caseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Every click appends a new slot with first argument 0, the EPIC_AWARD reward and
                // that reward's own opening time.
                GameContext.getInstance().addRewardCase(new AwardCaseSlot(0, CaseReward.EPIC_AWARD, CaseReward.EPIC_AWARD.getTimeToOpen()));
            }
        });
        deleteSaveButton= new MenuButton("APAGAR JOGO SALVO", animatedStyle, false, SoundManager.getInstance().getButtonSound());
        deleteSaveButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The online save is cleared before GameContext.resetGame(), and audio is then
                // disabled on the instance returned afterwards, so it stays off after the save is
                // wiped.
                GameContext.getInstance().getAudioManager().clearOnlineSave();
                GameContext.resetGame();
                
                GameContext.getInstance().setAudioEnabled(false);
            }
        });

        // The initial text describes what the next click will do, e.g. when all levels are already
        // enabled it reads DESABILITAR.
        levelsButton = new MenuButton((MainGame.getInstance().isAllLevelsEnabled())?"DESABILITAR TODOS NÍVEIS":"HABILITAR TODOS NÍVEIS", animatedStyle, false, SoundManager.getInstance().getButtonSound());
        levelsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                MainGame.getInstance().toggleAllLevelsEnabled();
                // The flag is read back from MainGame after toggling, so the label follows the
                // real state rather than a local copy.
                if (MainGame.getInstance().isAllLevelsEnabled()) {
                    levelsButton.setText("DESABILITAR TODOS NÍVEIS");
                } else {
                    levelsButton.setText("HABILITAR TODOS NÍVEIS");
                }
            }
        });

        // Each actor gets different padding so they do not overlap: bottom padding of 500 and 200
        // and top padding of 100, 400 and 700 spread the buttons along the vertical axis around
        // the shared bundle position.
        this.goldButton.padBottom(500.0f);
        this.energyButton.padBottom(200.0f);
        this.caseButton.padTop(100.0f);
        this.deleteSaveButton.padTop(400.0f);
        this.levelsButton.padTop(700.0f);

        TextureAtlas.AtlasRegion closeRegion = atlas.findRegion("bt_close");
        TextureRegionDrawable closeDrawable = new TextureRegionDrawable(closeRegion);
        // Only the drawable is given; the text-related slots are null because the close button has
        // no label.
        AnimatedButton.AnimatedButtonStyle style = new AnimatedButton.AnimatedButtonStyle(closeDrawable, null, null, null, FontSize.FONT_BUTTON_SMALL);
        
        MenuButton closeButton = new MenuButton(style, false, SoundManager.getInstance().getCloseSound());
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Closing goes through the animated hide(), so onClose fires only after the exit
                // animation.
                hide();
            }
        });
        // The largest bottom padding plus a left padding move the close button away from the
        // centre towards the board's upper right.
        closeButton.padBottom(800.0f);
        closeButton.padLeft(650.0f);
        
        list.add(goldButton);
        list.add(caseButton);
        list.add(energyButton);
        list.add(deleteSaveButton);
        list.add(levelsButton);
        list.add(closeButton);

        this.menu = new ActorBundle(list, worldSize, 0, 0);
    }

    public void show() {
        // True on the first call (overlay null) and after hide() has removed the overlay; a second
        // show() while open does nothing, so no duplicate overlay is stacked.
        if (this.overlay == null || this.overlay.getStage() == null) {
            // Transition in board
            menu.updatePosition(worldSize);
            menu.clearAllActions();
            List<Action> actions = new ArrayList<Action>();
            // One new action per actor, because a scene2d Action instance belongs to a single
            // actor and cannot be shared.
            for (int i = 0; i < menu.getActors().size(); i++) {
                // scaleTo(0,0) collapses the actor instantly, then for 0.4 s it fades to full
                // alpha while growing to scale 1 with exp10Out easing.
                actions.add(new SequenceAction(
                                Actions.scaleTo(0,0),
                                Actions.parallel(
                                    Actions.fadeIn(0.4f),
                                    Actions.scaleTo(1,1,0.4f, Interpolation.exp10Out)
                                    )
                                ));
            }
            menu.addActions(actions);

            // Transition in overlay
            this.overlay = new Table();
            this.overlay.setFillParent(true);
            this.overlay.setBackground(new ColorBackground(Palette.inkBlack));
            this.overlay.setVisible(true);
            // Touchable and filling the parent, it catches touches outside the board so actors
            // underneath do not react while the menu is open.
            this.overlay.setTouchable(Touchable.enabled);
            this.overlay.addAction(new SequenceAction(
                            Actions.scaleTo(0,0),
                            Actions.parallel(
                                Actions.fadeIn(0.4f),
                                Actions.scaleTo(1,1,0.4f, Interpolation.exp10Out)
                                )
                            ));

            // The overlay is added before the bundle so the bundle draws above the dark
            // background.
            stage.addActor(overlay);
            menu.addToStage(stage);
        }
    }
    
    public void hide() {
        List<Action> actions = new ArrayList<Action>();
        for (int i = 0; i < menu.getActors().size(); i++) {
            // Each actor's sequence ends by calling menu.removeFromStage(), so that call runs once
            // per entry of getActors() after 0.4 s, e.g. eight times for the eight actors gathered
            // in the constructor.
            actions.add(new SequenceAction(
                            Actions.parallel(
                                Actions.fadeOut(0.4f),
                                Actions.scaleTo(0,0,0.4f, Interpolation.exp10Out)
                                ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    menu.removeFromStage();
                                }
                            })
                    ));
        }

        // Overlay removal and onClose run once, after the same 0.4 s; once the overlay is
        // detached, a later show() passes its guard and rebuilds it.
        this.overlay.addAction(new SequenceAction(
                        Actions.parallel(
                            Actions.fadeOut(0.4f),
                            Actions.scaleTo(0,0,0.4f, Interpolation.exp10Out)
                            ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                overlay.remove();
                                if (onClose != null)
                                    onClose.run();
                            }
                        })
                ));

        // The bundle's exit actions start in the same frame as the overlay's, so both animations
        // run side by side.
        menu.addActions(actions);
    }
}
