/*
 * Builds a modal showing a localized "not connected" message above an OK button. fadeIn keeps the
 * dialog hidden for a delay, then fades and scales it in, and only after that enables OK and runs
 * the inherited showAction. Pressing OK fades the overlay passed to the constructor and then hides
 * it, while the dialog fades, shrinks to 0.6 scale, runs onDismiss and removes itself from its
 * parent. The busy flag ties these together so that a second press during the dismissal animation
 * is ignored.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;

public class ConnectionErrorDialog extends ModalBase {
  private MenuButton okButton;
  private Label messageLabel;
  /**
   * Set on the first OK press and cleared only when the dismissal sequence reaches its run step,
   * so it blocks repeat presses for the whole 0.2 s animation.
   */
  private boolean busy = false;
  /**
   * Field initializers run after the super constructor returns and before the rest of the
   * constructor body, so the bundle is ready when the message label is built.
   */
  private I18NBundle bundle = MainGame.getInstance().getLocaleBundle();

  public ConnectionErrorDialog(TextureAtlas atlas, final Table overlay) {
      this(atlas, overlay, null);
  }

  protected void disableOkButton() {
    okButton.setDisabled(true);
  }

  public void enableOkButton() {
    okButton.setDisabled(false);
  }

  public void fadeIn(float delay) {
    this.setVisible(false);
    // Steps: wait for the delay, set alpha to 0 at once, make the actor visible, then fade in and
    // scale to 1 over 0.2 s together. Zeroing alpha before setVisible(true) stops a frame at full
    // opacity. With a delay of 0.5 the dialog appears at 0.5 s and is fully shown at 0.7 s.
    SequenceAction seqActions = Actions.sequence(Actions.delay(delay), Actions.fadeOut(0.0f), Actions.run(new Runnable() {
      @Override
      public void run() {
        ConnectionErrorDialog.this.setVisible(true);
      }
    }), Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1.0f, 1.0f, 0.2f)), Actions.run(new Runnable() {
      @Override
      public void run() {
        // OK stays unusable until the entrance animation has finished.
        ConnectionErrorDialog.this.enableOkButton();
        if (showAction != null) {
          Gdx.app.log("popup", "fade in callback");
          showAction.run();
        } else {
          Gdx.app.log("popup", "fade in callback is null");
        }
      }
    }));

    this.addAction(seqActions);
  }

  public void toggleOkButton() {
    if (okButton != null) {
      okButton.toggle();
    }
  }

  public ConnectionErrorDialog(final TextureAtlas atlas, final Table overlay, final Runnable onDismiss) {
    super(atlas);
    BitmapFont font = FontCache.getInstance().getLuckFont();
    // Turns on colour markup tags in this font's data so the localized message can carry them.
    font.getData().markupEnabled = true;
    Label.LabelStyle style = new Label.LabelStyle(font, Palette.brown);

    messageLabel = new Label(bundle.format("notConnected"), style);
    messageLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
    messageLabel.setAlignment(Align.center);
    messageLabel.setWrap(true);

    // A fixed 550 cell width gives the wrapping label a width to break lines against.
    board.add(messageLabel).padTop(50).width(550);
    board.row();

    Color crimson = Palette.crimson;
    NinePatchDrawable buttonSmall = (new NinePatchDrawable(atlas.createPatch("ui_back_button_full")));
    NinePatchDrawable button = (new NinePatchDrawable(atlas.createPatch("ui_button_full")));

    NinePatchDrawable smallBrownButton = buttonSmall.tint(crimson);
    NinePatchDrawable brownButton = button.tint(Palette.coral);
    final AnimatedButtonStyle bigButtonStyle = new AnimatedButtonStyle(new ButtonDrawables(smallBrownButton, brownButton), crimson, 6f,
            FontCache.getInstance().getLuckFont(), 200f, FontSize.FONT_BUTTON);

    //ok button
    okButton = new MenuButton("OK!", bigButtonStyle, false, SoundManager.getInstance().getButtonSound());
    okButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {

        // Only the first press starts a dismissal; busy stays true until the fade sequence below
        // completes.
        if (!busy) {
          busy = true;
          ConnectionErrorDialog.this.disableOkButton();
          // The overlay's alpha is animated to 0 and left there, and setVisible(false) does not
          // reset it, so code that shows this overlay again must restore its alpha.
          overlay.addAction(Actions.sequence(Actions.alpha(0.0f, 0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
              overlay.setVisible(false);
            }
          })));

          // The dialog fades and shrinks in parallel over 0.2 s, then runs the callback, then
          // removes itself from its parent as the last step.
          ConnectionErrorDialog.this.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0.6f, 0.6f, 0.2f)), Actions.run(new Runnable() {
            @Override
            public void run() {
              busy = false;
              // The button is left disabled, so a reused dialog stays inert until the next fadeIn
              // enables it.
              okButton.setDisabled(true);
              if (onDismiss != null) {
                onDismiss.run();
              }
            }
          }), Actions.removeActor()));
        }
      }
    });

    board.add(okButton).padTop(50);
  }

}
