/*
 * Builds a sign-in popup with a title, a wrapped message and a login button whose icon depends on
 * the platform. On iOS it also adds a "not now" button. On iOS inside the store screen the title
 * and message switch to a before-you-continue variant. Separately, show places a LoadingSpinner
 * over a dimming overlay centred on a stage and dismiss removes it; both the overlay and the
 * spinner are created on first use and reused afterwards. When PopupBase reports a dismissal,
 * onDismissed runs the Runnable given as callbackPop.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.BaseScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.StoreScreen;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.LoadingSpinner;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;

public class LoginDialog extends PopupBase {
  private MenuButton loginButton;
  private Vector2 stageSize;
  private LoadingSpinner loginPanel;
  private Label messageLabel;
  /**
   * The login button runs the constructor's continueAction argument directly. This field is set
   * only by setContinueAction, and it is what the not-now button and getContinueAction read.
   */
  private Runnable continueAction, callback;
  private Table overlay;

  public LoginDialog(BaseScreen gameScreen, TextureAtlas atlas, Runnable continueAction, Runnable callback) {
      // Passes a null ChangeListener to the full constructor.
      this(gameScreen, atlas, continueAction, null, callback);
  }

  public LoginDialog(final BaseScreen gameScreen, TextureAtlas atlas, final Runnable continueAction,  ChangeListener callback, Runnable callbackPop) {
    // dismissOnBlur is always true for this popup, and no onShown or onDismissed runnables are
    // given to the base.
    super(atlas, callback, true, null, null);

    this.callback = callbackPop;

    I18NBundle bundle = MainGame.getInstance().getLocaleBundle();

    String fontString = "";
    String message = "";
    // The title and message keys change only when both conditions hold: running on iOS and opened
    // from a StoreScreen.
    if (Gdx.app.getType() == Application.ApplicationType.iOS && gameScreen instanceof StoreScreen){
      fontString = bundle.format("beforeContinue");
      message = bundle.format("loginIOS");
    } else {
      fontString = bundle.format("titleCase_2");
      message = bundle.format("loginRequirement");
    }

    Label label = new Label(fontString, new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown));
    label.setFontScale(FontSize.FONT_TITLE.getScale());
    label.setAlignment(Align.center);
    board.add(label).align(Align.center);
    board.row();

    BitmapFont font = FontCache.getInstance().getLuckFont();
    font.getData().markupEnabled = true;
    Label.LabelStyle style = new Label.LabelStyle(font, Palette.caramel);

    messageLabel = new Label(message, style);
    messageLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
    messageLabel.setWrap(true);
    messageLabel.setAlignment(Align.center);

    // The wrap width is 60% of the base width, so the message breaks into lines within the board.
    board.add(messageLabel).pad(20).width(MainGame.getBaseWidth() * 0.6f);
    board.row();

    Color crimson = Palette.crimson;
    NinePatchDrawable buttonSmall = (new NinePatchDrawable(atlas.createPatch("ui_back_button_full")));
    NinePatchDrawable button = (new NinePatchDrawable(atlas.createPatch("ui_button_full")));

    NinePatchDrawable smallBrownButton = buttonSmall.tint(crimson);
    NinePatchDrawable brownButton = button.tint(Palette.coral);
    AnimatedButton.AnimatedButtonStyle largestStyle = new AnimatedButton.AnimatedButtonStyle(new ButtonDrawables(smallBrownButton, brownButton), crimson, 6f, FontCache.getInstance().getLuckFont(),
            null, 25f, FontSize.FONT_TITLE);

    String loginButtonIcon = "";
    // Android and iOS each get their own sign-in service icon; any other platform keeps the
    // initial value.
    switch (Gdx.app.getType()) {
      case Android:
      {
        loginButtonIcon = "icon_google-play-games";
        break;
      }
      case iOS:
      {
        loginButtonIcon = "icon_game-center";
        break;
      }
      default:
        break;
    }
    Image loginButtonImage = new Image(atlas.findRegion(loginButtonIcon));
    loginButton = new MenuButton(loginButtonImage, bundle.format("login"), largestStyle, false, SoundManager.getInstance().getButtonSound());
    loginButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        if (continueAction != null) {
          continueAction.run();
        }
      }
    });

    board.add(loginButton);

    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
      // This button exists only on iOS. It runs the stored continue action if one is set, then
      // calls the base class's toggleCloseButton.
      AnimatedButton notNow = new MenuButton(bundle.format("notNow"), largestStyle, false, SoundManager.getInstance().getButtonSound());
      notNow.addListener(new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
          if (LoginDialog.this.continueAction != null) {
            Gdx.app.log("LOGIN", "continue purchase");
            LoginDialog.this.continueAction.run();
          }

          toggleCloseButton();
        }
      });
      board.row();
      board.add(notNow).padTop(20);
    }
  }

  public Runnable getContinueAction() { return this.continueAction; }

  /**
   * Removes the login panel from its stage, if it was created.
   */
  public void dismiss() {
      if (loginPanel != null) {
        loginPanel.remove();
      }
  }

  public void setContinueAction(Runnable continueAction) {
        this.continueAction = continueAction;
  }

  public void show(Stage stage)
  {
      if (stage != null) {

          // The overlay is built once and only made visible again on later calls.
          if (overlay == null) {
              overlay = new Table();
              overlay.setFillParent(true);
              overlay.setBackground(new ColorBackground(Palette.inkBlack));
              overlay.setVisible(true);
              overlay.setTouchable(Touchable.enabled);
          }else {
              overlay.setVisible(true);
          }

          if (loginPanel == null) {
              // The spinner is created once around the overlay and shown on whichever stage is
              // passed in.
              loginPanel = new LoadingSpinner(overlay, null);
          }

          loginPanel.showOn(stage);

          // The size is taken from the first stage shown on and kept for later calls. For a 1080
          // by 1920 world and a 200 by 200 spinner, the spinner is placed at (440, 860).
          if (stageSize == null) {
            stageSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
          }

          loginPanel.setPosition(stageSize.x/2 - loginPanel.getPrefWidth()/2,  stageSize.y/2 - loginPanel.getPrefHeight()/2);
      }
  }

    @Override
    void onDismissed() {
        if (callback != null) {
            callback.run();
        }
    }
}
