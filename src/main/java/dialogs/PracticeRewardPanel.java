/*
 * A slide-in reward panel for practice mode, drawn over a stage as a group of loose actors rather
 * than a single widget. The constructor builds a speech balloon, title, reward text, a claim
 * button granting 10 gold, a watch-video button and a gold note. All of these are collected into
 * an ActorBundle. show() puts a dimmer, the bundle and an alert speech image on the stage and
 * slides the pieces in from off-screen. hide() slides them out, then removes them, calls the
 * listener's onClose and restores the saved input processor. The busy flag and the disabled state
 * of both buttons are always changed together through setBusy.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.Reward;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;

public class PracticeRewardPanel {
   private MenuButton claimButton;
   private Container alertSpeech;
   private Container<Label> title;
   private Container balloon;
   /**
    * Input processor to restore when the panel hides; set by show() and may be null, in which case
    * hide() leaves input as it is.
    */
   private InputProcessor pendingInput;
   private Table awardText;
   private ActorBundle layout;
   private MenuButton videoButton;
   private boolean busy = false;
   private Container<Table> videoContainer;
   private Table goldText;
   /**
    * Full-screen dark table placed behind the panel by show() to catch touches meant for the
    * screen below.
    */
   private Table dimmer;
   private Table popupDimmer;
   /**
    * Created lazily the first time the video button is pressed while offline, then reused along
    * with popupDimmer.
    */
   private ConnectionErrorDialog videoPopup;
   private GameScreenListener listener;
   private MainGame app = MainGame.getInstance();
   private Stage stage;
   /**
    * World size captured once at construction; every slide offset in show() and hide() is based on
    * it, so a later viewport resize does not change these distances.
    */
   private  Vector2 screenSize;
   /**
    * 1 when the panel is built for the right side, -1 otherwise; it multiplies every horizontal
    * slide so the pieces enter and leave from opposite sides.
    */
   private int direction;

   public PracticeRewardPanel(TextureAtlas atlas, Stage stage, boolean right, GameScreenListener listener) {

      this.screenSize = new Vector2(stage.getViewport().getWorldWidth(),
              stage.getViewport().getWorldHeight());

      this.stage = stage;
      this.listener = listener;
      I18NBundle bundle = app.getLocaleBundle();

      // The balloon art comes from the atlas of the currently selected instructor, loaded through
      // the game's asset manager.
      TextureAtlas teacherAtlas = MainGame.getInstance().getAssets()
              .get(
              GameContext.getInstance().getInstructorSelected().getInstructor()
                      .getAsset(), TextureAtlas.class);
      TextureRegion region;
      region = new TextureRegion(teacherAtlas.findRegion("balloon"));
      Sprite sprite = new Sprite(region);
      // Mirrors the balloon horizontally on the right side and picks the matching slide direction.
      if (right == true){
         sprite.setFlip(true,false);
         direction = 1;
      }
      else direction = -1;
      this.balloon = new Container<Image>(new Image(sprite));
      this.balloon.setSize(662,717);

      // TITLE

      FontCache.getInstance().getLuckFont().getData().markupEnabled = true;

      Color textColor = Color.WHITE;
      this.title = new Container<Label>(new Label(bundle.format("practiceAwardTitle"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), textColor)));
      this.title.getActor().setFontScale(FontSize.FONT_BIG.getScale());
      this.title.padBottom(670);

      // AWARDTEXT

      this.awardText = new Table();
      Label label = new Label(bundle.format("practiceAward"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), textColor));
      label.setFontScale(FontSize.FONT_BUTTON.getScale());
      // The label is limited to the balloon width minus 70, 662 - 70 = 592, so the reward text
      // wraps inside the balloon.
      this.awardText.add(label).width(this.balloon.getWidth() - 70);

      label.setWrap(true);
      label.setAlignment(Align.center);
      label.pack();
      this.awardText.padBottom(280);

      List<Actor> elems = new ArrayList<Actor>();
      elems.add(this.balloon);
      elems.add(this.title);
      elems.add(this.awardText);

      // CLAIM

      // button right

      NinePatchDrawable background = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
      NinePatchDrawable contents = new NinePatchDrawable(atlas.createPatch("ui_button_full"));

      ButtonDrawables buttonDrawables = new ButtonDrawables(background.tint(Palette.crimson), contents.tint(Palette.coral));

      AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawables, Palette.crimson,6f,FontCache.getInstance().getLuckFont(),
              FontSize.FONT_BUTTON);
      buttonStyle.extraWidth = 15f;
      buttonStyle.setPrefWidth(300f);

      Table innerTable = new Table();
      // The button text is formatted with 10, the same amount the claim listener adds, so the
      // label and the granted gold agree.
      innerTable.add(LabelFactory.twoToneText(bundle.format("firstTextPracticeAward", 10),textColor,Palette.crimson,
              FontCache.getInstance().getLuckFont(), 0, FontSize.FONT_NORMAL));
      Container icoCoin = new Container<Image>(new Image(atlas.findRegion("ico_coin")));
      icoCoin.setSize(atlas.findRegion("ico_coin").originalWidth, atlas.findRegion("ico_coin").originalHeight);
      innerTable.add(icoCoin);

      this.claimButton = new MenuButton(innerTable,buttonStyle,false,SoundManager.getInstance().getButtonSound());
      // Claiming adds 10 gold, logs a normal practice reward and starts hide(); hide() disables
      // both buttons at once so the gold cannot be claimed twice.
      this.claimButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent event, Actor actor) {
            GameContext.getInstance().addGold(10);
            app.getAnalyticsTracker().logEvent("practice", "reward", "normal",0L);
            hide();
         }
      });
      this.claimButton.padTop(400);
      this.claimButton.padLeft(400);

      elems.add(this.claimButton);

      // VIDEO

      background = new NinePatchDrawable(atlas.createPatch("botao_contorno"));
      contents = new NinePatchDrawable(atlas.createPatch("botao_face"));

      ButtonDrawables buttonDrawables2 = new ButtonDrawables(background.tint(Palette.crimson), contents.tint(Palette.tomato));

      AnimatedButton.AnimatedButtonStyle buttonStyle2 = new AnimatedButton.AnimatedButtonStyle(buttonDrawables2, Palette.crimson,6f,FontCache.getInstance().getLuckFont(),
              FontSize.FONT_BUTTON);

      this.videoButton = new MenuButton(new Image(atlas.findRegion("ico_watch_video")), buttonStyle2,false,SoundManager.getInstance().getButtonSound());
      // Online, it sets busy, which disables both buttons, logs the event and requests a rewarded
      // video for the practice reward. Offline, it shows a connection error dialog over a dimmer
      // instead and leaves the panel's buttons active. Taps while busy are ignored.
      this.videoButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent event, Actor actor) {
            if (!busy){
               if (app.getGameServices().isNetworkAvailable()) {
                  setBusy(true);
                  app.getAnalyticsTracker().logEvent("practice", "rewardedVideo", "rewardedVideo", null);
                  app.showRewardVideo(AdUnit.REWARDED_VIDEO_DEFAULT, Reward.REWARD_PRACTICE);
               } else {
                  if (videoPopup == null) {
                     popupDimmer = new Table();
                     popupDimmer.setFillParent(true);
                     popupDimmer.setBackground(new ColorBackground(Palette.inkBlack));
                     popupDimmer.setTouchable(Touchable.enabled);
                     videoPopup = new ConnectionErrorDialog(atlas, popupDimmer);
                     videoPopup.setFillParent(true);
                     // Origin at the world center so the dialog's scale effects grow from the
                     // middle of the screen.
                     videoPopup.setOrigin(PracticeRewardPanel.this.stage.getViewport().getWorldWidth() / 2, PracticeRewardPanel.this.stage.getViewport().getWorldHeight() / 2);
                  }
                  // Adding the same dimmer and dialog again each time puts them back on the stage
                  // and on top of the panel.
                  PracticeRewardPanel.this.stage.addActor(popupDimmer);
                  PracticeRewardPanel.this.stage.addActor(videoPopup);
                  popupDimmer.setVisible(true);
                  // The alpha is first snapped to 0, so the dimmer fades in from clear to 0.8
                  // every time, even if a previous showing left it at another alpha.
                  popupDimmer.addAction(Actions.sequence(
                          Actions.alpha(0f),
                          Actions.alpha(0.8f,0.2f)
                  ));
                  videoPopup.fadeIn(0);
               }
            }
         }
      });


      this.goldText = new Table();
      Label goldLabel = new Label(bundle.format("practiceGold"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
      goldLabel.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
      // The gold note is 80 units wider than the "modal_board_thin" region, so it wraps a little
      // wider than the video container below it.
      this.goldText.add(goldLabel).width(atlas.findRegion("modal_board_thin").getRegionWidth() + 80);

      goldLabel.setWrap(true);
      goldLabel.setAlignment(Align.center);
      goldLabel.pack();

      this.videoContainer = new Container<Table>(this.videoButton);
      this.videoContainer.padTop(90);

      // Height adds the same 90 as the top padding, so the button keeps the region's full height
      // below the padding.
      this.videoContainer.size(atlas.findRegion("modal_board_thin").getRegionWidth(), atlas.findRegion("modal_board_thin").getRegionHeight() + 90);

      this.goldText.padTop(320);

      elems.add(this.videoContainer);
      elems.add(this.goldText);

      float hideScale = 200;

      this.layout = new ActorBundle(elems, screenSize, 0, hideScale);
   }

   /**
    * Each call builds a new dimmer and alert speech and adds them and the bundle to the stage
    * again. It also re-enables both buttons, since setBusy(false) undoes the busy state left by
    * the last hide() or video request.
    */
   public void show(InputProcessor revertTo) {
      this.setBusy(false);
      this.pendingInput = revertTo;

      // Each piece first jumps instantly by (-width*direction, height+70), waits 0.3 s and then
      // slides back with exp10Out. For example, on a 1080x1920 world with direction 1 that is a
      // jump of (-1080, 1990) and a 0.3 s slide of (+1080, -1990) for the pieces below.
      this.balloon.addAction(new SequenceAction(
              Actions.moveBy(-screenSize.x * this.direction, screenSize.y + 70),
              Actions.delay(0.3f),
              Actions.run(new Runnable() {
                 @Override
                 public void run() {
                    balloon.setVisible(true);
                    awardText.setVisible(true);
                    claimButton.setVisible(true);
                    videoContainer.setVisible(true);
                    goldText.setVisible(true);
                    title.setVisible(true);
                 }
              }),
              Actions.moveBy(screenSize.x * this.direction, -screenSize.y, 0.3f,
                      Interpolation.exp10Out)


      ));

      this.awardText.addAction(new SequenceAction(
              Actions.moveBy(-screenSize.x * this.direction, screenSize.y + 70),
              Actions.delay(0.3f),
              Actions.moveBy(screenSize.x * this.direction, -(screenSize.y + 70), 0.3f,
                      Interpolation.exp10Out)

      ));

      this.videoContainer.addAction(new SequenceAction(
              Actions.moveBy(-screenSize.x * this.direction, screenSize.y + 70),
              Actions.delay(0.3f),
              Actions.moveBy(screenSize.x * this.direction, -(screenSize.y + 70), 0.3f,
                      Interpolation.exp10Out)

      ));

      this.goldText.addAction(new SequenceAction(
              Actions.moveBy(-screenSize.x * this.direction, screenSize.y + 70),
              Actions.delay(0.3f),
              Actions.moveBy(screenSize.x * this.direction, -(screenSize.y + 70), 0.3f,
                      Interpolation.exp10Out)

      ));

      this.title.addAction(new SequenceAction(
              Actions.moveBy(-screenSize.x * this.direction, screenSize.y + 70),
              Actions.delay(0.3f),
              Actions.moveBy(screenSize.x * this.direction, -(screenSize.y + 70), 0.3f,
                      Interpolation.exp10Out)

      ));

      // Both values depend on the balloon height, 717. The start is height/2 - 358.5 + 70 =
      // height/2 - 288.5, and the end is 150 lower, height/2 - 438.5.
      float claimButtonStartingY = screenSize.y / 2 - this.balloon.getHeight() / 2 + 70;

      float claimButtonEndingY = claimButtonStartingY + -150;

      // The button is made transparent and waits 0.3 s. It then jumps down by height/2 and slides
      // by claimButtonEndingY while fading in over 0.8 s. The net vertical shift is -height/2 +
      // height/2 - 438.5 = -438.5, whatever the screen height.
      this.claimButton.addAction(new SequenceAction(
              Actions.fadeOut(0),
              Actions.delay(0.3f),
              Actions.moveBy(0, -screenSize.y / 2),
              Actions.parallel(
              Actions.moveBy(0, claimButtonEndingY, 0.3f, Interpolation.exp10Out),
              Actions.fadeIn(0.8f)
      )));

      TextureAtlas teacherAtlas = MainGame.getInstance().getAssets().get(
              GameContext.getInstance().getInstructorSelected().getInstructor()
                      .getAsset(), TextureAtlas.class);

      TextureAtlas.AtlasRegion region;
      region = teacherAtlas.findRegion("alert_speech");

      // The AtlasRegion returned by findRegion is the atlas's stored object, so the flip persists;
      // the check keeps repeated show() calls from flipping it back.
      if (!region.isFlipX()) {
         region.flip(true, false);
      }

      this.alertSpeech = new Container<Image>(new Image(region));
      this.alertSpeech.setSize(region.originalWidth, region.originalHeight);
      this.alertSpeech.setTouchable(Touchable.disabled);
      // Replaces the balloon's image with a new Image of the instructor's "balloon" region and
      // sets the container back to 662x717.
      this.balloon.setActor(new Image(teacherAtlas.findRegion("balloon")));
      this.balloon.setSize(662,717);



      // The alert speech moves the opposite way from the balloon, starting at (+width*direction,
      // -height) and sliding back over the same 0.3 s.
      this.alertSpeech.addAction(new SequenceAction(
              Actions.moveBy(screenSize.x * this.direction, -screenSize.y),
              Actions.delay(0.3f),
              Actions.moveBy(-screenSize.x * this.direction, screenSize.y, 0.3f,
                      Interpolation.exp10Out)

      ));

      // Hidden until the balloon's run action shows them, so no piece is drawn during the 0.3 s
      // delay.
      this.balloon.setVisible(false);
      this.awardText.setVisible(false);
      this.claimButton.setVisible(false);
      this.videoContainer.setVisible(false);
      this.goldText.setVisible(false);
      this.title.setVisible(false);

      this.dimmer = new Table();
      this.dimmer.setFillParent(true);
      this.dimmer.setBackground(new ColorBackground(Palette.inkBlack));
      this.dimmer.setVisible(true);
      this.dimmer.setTouchable(Touchable.enabled);
      // Added before the bundle and alert speech, so it sits behind them in draw order and blocks
      // touches to actors added earlier.
      this.stage.addActor(this.dimmer);

      this.layout.addToStage(stage);
      this.stage.addActor(this.alertSpeech);


   }

   /**
    * Keeps the flag and both buttons' disabled state in step; the video listener reads the flag
    * and the buttons stop taking presses.
    */
   public void setBusy(boolean busy){
      this.busy = busy;
      this.videoButton.setDisabled(busy);
      this.claimButton.setDisabled(busy);
   }

   /**
    * Each piece slides back out the way it came with exp10In over 0.3 s. The claim button drops by
    * height/2 and, after a further 0.1 s, runs the removal, so cleanup happens only once the other
    * slides have finished.
    */
   public void hide() {
      setBusy(true);
      this.balloon.addAction(Actions.moveBy(
              -screenSize.x * direction, screenSize.y,0.3f,
              Interpolation.exp10In));
      this.awardText.addAction(Actions.moveBy(
              -screenSize.x * direction, screenSize.y,0.3f,
              Interpolation.exp10In));
      this.videoContainer.addAction(Actions.moveBy(
              -screenSize.x * direction, screenSize.y, 0.3f,
              Interpolation.exp10In));
      this.goldText.addAction(Actions.moveBy(
              -screenSize.x * direction, screenSize.y, 0.3f,
              Interpolation.exp10In));
      this.title.addAction(Actions.moveBy(
              -screenSize.x * direction, screenSize.y, 0.3f,
              Interpolation.exp10In));

      this.claimButton.addAction(Actions.sequence(
              Actions.moveBy(0, -screenSize.y / 2, 0.3f,
                  Interpolation.exp10In),
              Actions.delay(0.1f),
              Actions.run(new Runnable() {
                 @Override
                 public void run() {
                    // Removes the dimmer, bundle and loose pieces, notifies the listener and then
                    // clears the stage reference.
                    dimmer.remove();
                    layout.removeFromStage();
                    alertSpeech.remove();
                    videoContainer.remove();
                    goldText.remove();
                    title.remove();
                    listener.onClose();
                    stage = null;
                 }
              })
      ));
      this.alertSpeech.addAction(
              new SequenceAction(
                      Actions.moveBy(screenSize.x * direction, -screenSize.y,
                              0.3f, Interpolation.exp10In)));

      // The input processor is restored straight away rather than after the exit animation, so the
      // screen behind receives input while the panel is still sliding out.
      if (this.pendingInput != null){
         Gdx.input.setInputProcessor(this.pendingInput);
      }



   }

   /**
    * Callback for the owner of the panel; onClose fires once per hide(), after every piece has
    * been removed from the stage.
    */
   public interface GameScreenListener{
      public void onClose();
   }
}
