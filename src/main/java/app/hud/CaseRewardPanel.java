package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Overlay panel shown when the player wins a case reward.
 * Displays the closed-case image, a title label and a confirmation button
 * that closes the panel and invokes the provided callback.
 */
public class CaseRewardPanel {
    // Backdrop that dims the game screen while the panel is visible.
    private Table backdrop;
    // Groups the visible popup elements so they can be animated together.
    private ActorBundle cardGroup;
    private Stage stage;
    private MainGame app;
    // Decorative effect shown behind the popup.
    private SpinningTriangles sparkleEffect;
    // True once the popup is shown and specific actions can be executed.
    private boolean buttonsActive;
    // Current world size, used to recalculate the popup position on resize.
    private Vector2 worldSize;
    // Closes the popup and invokes the callback.
    private MenuButton openButton;
    private Container<Image> caseImageContainer;
    private Container labelContainer;
    private BitmapFont font;
    private Container buttonContainer;
    private Runnable onClose;

    /**
     * Creates a panel to reveal a won case.
     * @param caseAtlas Atlas used to extract case images.
     * @param stage Stage on which the panel is added.
     * @param reward Type of case rewarded to the player.
     * @param onClose Action executed after the panel closes.
     */
    public CaseRewardPanel(TextureAtlas caseAtlas, Stage stage, CaseReward reward, Runnable onClose){
        this.stage = stage;
        this.app = MainGame.getInstance();
        this.onClose = onClose;
        worldSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());

        I18NBundle bundle = app.getLocaleBundle();
        buttonsActive = false;
        font = FontCache.getInstance().getLuckFont();

        Label label = new Label(bundle.format("earnCase"), new Label.LabelStyle(font, Color.WHITE));
        label.setFontScale(FontSize.FONT_OPEN_CASE.getScale());
        labelContainer = new Container<>(label);
        // A negative top pad lifts the title above the case image in the stack-like layout; the
        // button container below uses +500 to sit under it.
        labelContainer.padTop(-400f);

        // Epic rewards show the mythic case image; others show the standard case.
        caseImageContainer = new Container<>(
                new Image(
                        caseAtlas.findRegion(reward == CaseReward.EPIC_AWARD ? "closed_case_mitico" : "closed_case_standard")
                )
        );
        caseImageContainer.setSize(553, 344);

        Color tintInside = Palette.insideCream;
        Color tintBorder = Palette.borderCream;
        BitmapFont buttonFont = FontCache.getInstance().getLuckFont();

        NinePatchDrawable borderPatch = new NinePatchDrawable(caseAtlas.createPatch("button_border"));
        NinePatchDrawable insidePatch = new NinePatchDrawable(caseAtlas.createPatch("button_inside"));

        ButtonDrawables drawables = new ButtonDrawables(borderPatch.tint(tintBorder), insidePatch.tint(tintInside));

        AnimatedButton.AnimatedButtonStyle openBtnStyle =  new AnimatedButton.AnimatedButtonStyle(
                drawables,tintBorder,6.0f,buttonFont,FontSize.FONT_BUTTON
        );

        openButton = new MenuButton(bundle.format("maneiro"),openBtnStyle,false,SoundManager.getInstance().getButtonSound());
        openButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Clicks are ignored until the second fade-in sequence in show() sets
                // buttonsActive, so the panel cannot be closed while it is still appearing.
                if(buttonsActive){
                    close();
                }
            }
        });

        buttonContainer = new Container<>(openButton);
        buttonContainer.padTop(500f);

        List<Actor> actorsList = new ArrayList<>();
        actorsList.add(labelContainer);
        actorsList.add(caseImageContainer);
        actorsList.add(buttonContainer);
        cardGroup = new ActorBundle(actorsList,worldSize,0,0);

        backdrop = new Table();
        backdrop.setFillParent(true);
        backdrop.setBackground(new ColorBackground(Palette.plumShade));
        backdrop.setVisible(true);
        // A touchable full-screen backdrop takes touches, so actors underneath do not get them
        // while the panel is up.
        backdrop.setTouchable(Touchable.enabled);
        // The backdrop starts at scale 0, then fades in and grows to full size together over 0.4s.
        backdrop.addAction(
                new SequenceAction(
                        Actions.scaleTo(0f,0f),
                        Actions.parallel(
                                Actions.fadeIn(0.4f),
                                Actions.scaleTo(1f,1f,0.4f, Interpolation.exp10Out)
                        )
                )
        );

        stage.addActor(backdrop);

        // Once the popup is active, a touch anywhere on the stage closes it, not only the button.
        // The listener stays on the stage, but close() clears buttonsActive, so later touches do
        // nothing until show() runs again.
        stage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(buttonsActive){
                    close();
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // show() is called here, so building a panel also displays it.
        show();
    }

    /**
     * Displays the reward popup stored on the panel.
     * Initializes the sparkle background and smoothly fades in the elements.
     */
    public void show(){
        // Cleared first so touches during the new fade-in cannot trigger close().
        buttonsActive = false;

        sparkleEffect = new SpinningTriangles(stage.getViewport().getWorldWidth() / 2, stage.getViewport().getWorldHeight() / 2, Palette.semiCream);
        // The effect starts fully transparent and is faded in by the first card action.
        sparkleEffect.fadeOut(0);
        stage.addActor(sparkleEffect);

        // The first sequence reveals the cards and the sparkles, then fades in after a 0.5s delay.
        // The second fades in over 0.5s and only then enables input.
        List<Action> cardActions = new Vector<>();
        cardActions.add(
                Actions.sequence(
                        Actions.fadeOut(0),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                sparkleEffect.fadeIn(0.3f);
                                cardGroup.setAllVisible(true);
                            }
                        }),
                        Actions.delay(0.5f),
                        Actions.fadeIn(0.5f)
                )
        );
        cardActions.add(
                Actions.sequence(
                        Actions.sequence(
                                Actions.fadeOut(0),
                                Actions.fadeIn(0.5f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        buttonsActive = true;
                                    }
                                })
                        ),
                        Actions.delay(1)
                )
        );

        cardGroup.addActions(cardActions);
        // The cards are hidden before they go on stage; the run step in the first sequence makes
        // them visible, so nothing flashes before the fade.
        cardGroup.setAllVisible(false);
        cardGroup.addToStage(stage);
        // The button container is added again after the bundle, which puts it last in draw order,
        // above the other popup actors.
        stage.addActor(buttonContainer);
    }

    /**
     * Fades out the cards and notifies the completion callback.
     */
    public void close(){
        // Cleared before the fades start, so a second tap during closing does not queue another
        // close.
        buttonsActive = false;

        labelContainer.addAction(Actions.fadeOut(0.5f));
        openButton.addAction(Actions.fadeOut(0.5f));
        caseImageContainer.addAction(Actions.fadeOut(0.5f));
        sparkleEffect.fadeOut(0.5f);

        // The backdrop fade (0.6s) outlasts the 0.5s card fades, so removal happens only after
        // every element is invisible.
        backdrop.addAction(
                Actions.sequence(
                        Actions.fadeOut(0.6f),
                        Actions.run(new Runnable() {
                            public void run() {
                                cardGroup.removeFromStage();
                                if (sparkleEffect != null) sparkleEffect.remove();
                                if (backdrop != null) backdrop.remove();
                                // The callback runs last, after all panel actors have been removed
                                // from the stage.
                                if (onClose != null) onClose.run();
                            }
                        })
                )
        );
    }

    /**
     * Adjusts the panel when the world size changes.
     * @param newSize Updated dimensions used to reposition elements.
     */
    public void resize(Vector2 newSize){
        worldSize = newSize;
        // cardGroup is repositioned for the new world size; the backdrop fills its parent and
        // needs no update.
        if(cardGroup!=null){
            cardGroup.updatePosition(worldSize);
        }
    }

}
