/*
 * Shows a language picker: a thin board, a localized heading, Portuguese, English and Spanish
 * buttons that each pair a label with a flag, and a close button. All of these are gathered into
 * an ActorBundle and placed by padding rather than by table rows. show re-centres the bundle,
 * builds a new full-screen dimming overlay and animates both in. hide animates both out and, when
 * the overlay's animation ends, removes the bundle and the overlay and clears the stored stage.
 * Each language button logs an analytics event, calls the game's setLanguage between two
 * GameContext audio calls, then hides the picker.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.Language;

import com.badlogic.gdx.assets.AssetManager;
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import app.button.AnimatedButton;
import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;

public class LanguageDialog {
    /**
     * Set in the constructor and nulled by hide's final step; isShowing reads it.
     */
    private Stage stage;
    private Container<Label> languageLabel;
    private Table background, dimOverlay;
    private MenuButton portugueseButton, englishButton, spanishButton;
    private ActorBundle modal;
    /**
     * Captured once from the viewport's world size at construction. Every show re-centres against
     * this value, so a later resize of the world size is not picked up.
     */
    private Vector2 stageSize;

    public LanguageDialog(final MainGame game, Stage stage) {
        this.stageSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        this.stage = stage;

        AssetManager assets = game.getAssets();
        TextureAtlas atlas = assets.get("images/startScreen_textures.atlas", TextureAtlas.class);
        I18NBundle bundle = game.getLocaleBundle();

        this.background = new Table();
        this.background.setBackground(new NinePatchDrawable(atlas.createPatch("modal_board_thin")));
        // The fixed 690 by 900 board is the size the padding offsets below are measured against.
        this.background.setSize(690, 900);

        Table languageHeader = new Table();
        // The heading is wrapped in a Container so it can be shifted by padding later.
        languageLabel = new Container<Label>(new Label(bundle.format("language"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown)));
        languageLabel.getActor().setFontScale(FontSize.FONT_BIG.getScale());
        languageHeader.add(languageLabel).align(Align.center);

        List<Actor> actorList = new ArrayList<Actor>();
        actorList.add(this.background);
        actorList.add(languageHeader);

        Color crimson = Palette.crimson;
        NinePatchDrawable buttonSmall = (new NinePatchDrawable(atlas.createPatch("ui_back_button_full")));
        NinePatchDrawable button = (new NinePatchDrawable(atlas.createPatch("ui_button_full")));

        NinePatchDrawable smallBrownButton = buttonSmall.tint(crimson);
        NinePatchDrawable brownButton = button.tint(Palette.coral);
        // A single style is shared by the three language buttons. The preferred width of 500 gives
        // them equal widths whatever the length of each translation.
        final AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(new ButtonDrawables(smallBrownButton, brownButton), crimson, 6f, 25f, FontCache.getInstance().getLuckFont(), FontSize.FONT_TITLE);
        buttonStyle.setPrefWidth(500f);

        //PORTUGUESE
        Table portugueseTable = new Table();
        // The stacked two-colour label sits on the left with the flag to its right, 10 units
        // apart.
        Stack portugueseStack = createFlagLabel(bundle.format("portuguese"), buttonStyle);
        Container<Image> brazilFlag = new Container<Image>(new Image(atlas.findRegion("br_flag")));
        brazilFlag.padLeft(10);
        portugueseTable.add(portugueseStack);
        portugueseTable.add(brazilFlag);

        portugueseButton = new MenuButton(portugueseTable, buttonStyle, false, SoundManager.getInstance().getButtonSound());
        portugueseButton.addListener(new ChangeListener() {
          @Override
          public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // Every language button runs the same order: analytics event, playAudioEvent,
            // setLanguage, enableAudio, then hide.
            game.getAnalyticsTracker().logEvent("language", "portuguese", "portuguese", null);
            GameContext.getInstance().playAudioEvent();
            game.setLanguage(Language.PORTUGUESE, true);
            GameContext.getInstance().enableAudio();
            hide();
          }
        });


        //ENGLISH
        Table englishTable = new Table();
        Stack englishStack = createFlagLabel(bundle.format("english"), buttonStyle);
        Container<Image> englishFlag = new Container<Image>(new Image(atlas.findRegion("us_flag")));
        englishFlag.padLeft(10);
        englishTable.add(englishStack);
        englishTable.add(englishFlag);

        englishButton = new MenuButton(englishTable, buttonStyle, false, SoundManager.getInstance().getButtonSound());
        englishButton.addListener(new ChangeListener() {
          @Override
          public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            game.getAnalyticsTracker().logEvent("language", "english", "english", null);
            GameContext.getInstance().playAudioEvent();
            game.setLanguage(Language.ENGLISH, true);
            GameContext.getInstance().enableAudio();

            hide();
          }
        });

        //SPANISH
        Table spanishTable = new Table();
        Stack spanishStack = createFlagLabel(bundle.format("spanish"), buttonStyle);
        Container<Image> spanishFlag = new Container<Image>(new Image(atlas.findRegion("es_flag")));
        spanishFlag.padLeft(10);
        spanishTable.add(spanishStack);
        spanishTable.add(spanishFlag);

        spanishButton = new MenuButton(spanishTable, buttonStyle, false, SoundManager.getInstance().getButtonSound());
        spanishButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                game.getAnalyticsTracker().logEvent("language", "spanish", "spanish", null);

                GameContext.getInstance().playAudioEvent();
                game.setLanguage(Language.ESPANOL, true);
                GameContext.getInstance().enableAudio();

                hide();
            }
        });

        TextureAtlas.AtlasRegion closeButton = atlas.findRegion("bt_close");

        // The close button style carries only the texture, with no font, colour or text.
        AnimatedButtonStyle regularStyle = new AnimatedButtonStyle(new TextureRegionDrawable(closeButton), null, null, null,null);
        MenuButton closeButtonMenu = new MenuButton(regularStyle, false, SoundManager.getInstance().getButtonSound());
        closeButtonMenu.addListener(new ChangeListener() {
          @Override
          public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            hide();
          }
        });

        //ADJUST POSITIONS
        closeButtonMenu.padLeft(650);
        closeButtonMenu.padBottom(850);
        portugueseButton.padBottom(400);
        spanishButton.padTop(400);
        languageLabel.padBottom(750);

        actorList.add(portugueseButton);
        actorList.add(englishButton);
        actorList.add(spanishButton);
        actorList.add(closeButtonMenu);

        // List order is board, heading, Portuguese, English, Spanish, close.
        modal = new ActorBundle(actorList, stageSize, 0, 0);
    }

    /**
     * Re-centres the modal and replaces any running actions, so calling show while a hide is still
     * animating cancels the modal's hide. A new overlay is built on each call; any previous one is
     * removed here together with its pending actions.
     */
    public void show() {
        modal.updatePosition(stageSize);
        modal.clearAllActions();
        if (dimOverlay != null) {
            dimOverlay.clearActions();
            dimOverlay.remove();
        }

        List<Action> actions = new ArrayList<Action>();

        // One action is built per bundle actor because a scene2d action can run on only one actor
        // at a time.
        for (int i = 0; i < modal.getActors().size(); i++) {
            // The scale snaps to 0, then over 0.4 s alpha rises to 1 while the scale grows to 1.
            // exp10Out easing puts most of the growth in the first part of that time.
            SequenceAction scaleFade = new SequenceAction(scaleTo(0.0f, 0.0f), parallel(fadeIn(0.4f), scaleTo(1f, 1f, 0.4f, Interpolation.exp10Out)));
            actions.add(scaleFade);
        }
        modal.addActions(actions);

        dimOverlay = new Table();
        dimOverlay.setFillParent(true);
        // A solid ink-black fill; being touchable, the overlay catches touches meant for the
        // actors beneath it.
        dimOverlay.setBackground(new ColorBackground(Palette.inkBlack));
        dimOverlay.setVisible(true);
        dimOverlay.setTouchable(Touchable.enabled);
        SequenceAction scaleFade = new SequenceAction(scaleTo(0.0f, 0.0f), parallel(fadeIn(0.4f), scaleTo(1f, 1f, 0.4f, Interpolation.exp10Out)));
        dimOverlay.addAction(scaleFade);
        // The overlay is added before the bundle so the bundle's actors draw above it, because a
        // stage draws actors in the order they were added.
        stage.addActor(dimOverlay);

        modal.addToStage(stage);
    }

    /**
     * The stage is cleared only at the end of hide's animation, so this returns true from
     * construction until then, including before the first show.
     */
    public boolean isShowing() {
        return stage != null;
    }

    // Two stacked copies of the text: a coloured one shifted down and a white one shifted up.
    public Stack createFlagLabel(String message, AnimatedButtonStyle buttonStyle)
    {
      // The white copy is added after the coloured one, so the Stack draws it on top.
      Stack outLabel = new Stack();

      Label textOut = new Label(message, new Label.LabelStyle(buttonStyle.font, buttonStyle.fontColor));
      textOut.setFontScale(buttonStyle.fontSize.getScale());
      textOut.setAlignment(Align.center);
      Container<Label> outTextCont = new Container<Label>(textOut);
      // The two copies get opposite bottom pads. With a textOffset of 25 the coloured one gets -25
      // and the white one +25, shifting them by equal amounts in opposite directions.
      outTextCont.padBottom(-buttonStyle.textOffset);
      outLabel.add(outTextCont);

      Label textWhite = new Label(message, new Label.LabelStyle(buttonStyle.font, Color.WHITE));
      textWhite.setFontScale(buttonStyle.fontSize.getScale());
      textWhite.setAlignment(Align.center);
      Container<Label> whiteTextCont = new Container<Label>(textWhite);
      whiteTextCont.padBottom(buttonStyle.textOffset);
      outLabel.add(whiteTextCont);

      return outLabel;
    }


    public void hide() {
        // Every bundle actor gets its own fade-out and shrink to scale 0 over 0.4 s with exp10Out
        // easing.
        List<Action> actions = new ArrayList<Action>();

        for (int i = 0; i < modal.getActors().size(); i++) {
            SequenceAction fadeScale = new SequenceAction(parallel(fadeOut(0.4f), scaleTo(0f, 0f, 0.4f, Interpolation.exp10Out)));
            actions.add(fadeScale);
        }

            // The overlay runs the same 0.4 s animation with a cleanup step appended. Both
            // animations start in the same frame, so the bundle has finished fading when the
            // cleanup removes it and clears the stage. The cleanup depends on dimOverlay having
            // been created by show.
            SequenceAction fadeScale = new SequenceAction(parallel(fadeOut(0.4f), scaleTo(0f, 0f, 0.4f, Interpolation.exp10Out)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    modal.removeFromStage();
                    dimOverlay.remove();
                    stage = null;
                }
            }));
            dimOverlay.addAction(fadeScale);


        modal.addActions(actions);

    }
}
