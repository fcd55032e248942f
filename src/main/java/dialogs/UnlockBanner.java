/*
 * Builds a modal board with a title, a wrapped message and an OK button, and drives the banner's
 * entry and exit with scene2d actions. The caller sets the text with setWorldInfo and brings the
 * banner in with animateIn, which is also what enables OK. On OK the banner fades and hides the
 * overlay table passed to the constructor. At the same time it fades, shrinks and removes itself,
 * both over 0.2 s.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;

/**
 * Banner of a locked world: how many stars open it, or, for the hard mode, that the world's normal
 * mode comes first. OK fades the caller's overlay and the banner out and removes the banner.
 */
public class UnlockBanner extends ModalBase {
  private MenuButton okButton;
  private Label messageLabel;
  /**
   * True from the OK tap until the close sequence's step before removeActor, so a banner that is
   * added back later accepts OK again.
   */
  private boolean busy = false;
  private I18NBundle bundle = MainGame.getInstance().getLocaleBundle();

  public UnlockBanner(TextureAtlas atlas, final Table overlay) {
    super(atlas);
    BitmapFont font = FontCache.getInstance().getLuckFont();
    // markupEnabled lives on the font's data, not on this label, so it holds for every label drawn
    // with this font object.
    font.getData().markupEnabled = true;

    Label titleLabel = new Label(bundle.format("locked"), new Label.LabelStyle(font, Palette.brown));
    titleLabel.setFontScale(FontSize.FONT_TITLE.getScale());
    titleLabel.setAlignment(Align.center);
    board.add(titleLabel).padTop(30);
    board.row();

    messageLabel = new Label("", new Label.LabelStyle(font, Palette.caramel));
    messageLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
    messageLabel.setAlignment(Align.center);
    messageLabel.setWrap(true);
    board.add(messageLabel).padTop(20).width(550);
    board.row();

    Color crimson = Palette.crimson;
    NinePatchDrawable buttonSmall = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
    NinePatchDrawable button = new NinePatchDrawable(atlas.createPatch("ui_button_full"));
    AnimatedButtonStyle buttonStyle = new AnimatedButtonStyle(new ButtonDrawables(buttonSmall.tint(crimson), button.tint(Palette.coral)), crimson, 6f,
            FontCache.getInstance().getLuckFont(), 200f, FontSize.FONT_BUTTON);

    okButton = new MenuButton("OK!", buttonStyle, false, SoundManager.getInstance().getButtonSound());
    okButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        // A second tap during the close animation is ignored.
        if (!busy) {
          busy = true;
          // The button stays disabled after the banner closes; only animateIn's final step enables
          // it again.
          okButton.setDisabled(true);
          // The overlay is left at alpha 0 as well as hidden, so showing it again needs both the
          // visible flag and an alpha reset.
          overlay.addAction(Actions.sequence(Actions.alpha(0.0f, 0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
              overlay.setVisible(false);
            }
          })));

          // Runs alongside the overlay fade: it fades out and scales to 0.6 in 0.2 s, then clears
          // busy, then removes the banner from its parent. Alpha 0 and scale 0.6 stay on the
          // actor.
          UnlockBanner.this.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0.6f, 0.6f, 0.2f)), Actions.run(new Runnable() {
            @Override
            public void run() {
              busy = false;
            }
          }), Actions.removeActor()));
        }
      }
    });

    board.add(okButton).padTop(50);
  }

  /**
   * Sets the message for the world about to be shown: the stars it needs, or the hard-mode notice.
   */
  public void setWorldInfo(int starsToUnlock, boolean hardMode) {
    // In hard mode starsToUnlock is ignored.
    if (hardMode) {
      messageLabel.setText(bundle.format("lockedHardWorld"));
    } else {
      messageLabel.setText(bundle.format("lockedWorld", starsToUnlock));
    }
  }

  /**
   * Hidden through the delay, then fades and grows to full size in 0.2 s; OK is enabled at the end.
   */
  public void animateIn(float delay) {
    this.setVisible(false);
    okButton.setDisabled(true);
    // fadeOut(0) drops alpha to 0 before visible(true), so the banner fades in instead of flashing
    // at full opacity. scaleTo(1) undoes the 0.6 that a previous close left. With a delay of 0.5,
    // the banner shows at 0.5 s and OK is enabled at 0.7 s.
    this.addAction(Actions.sequence(Actions.delay(delay), Actions.fadeOut(0.0f), Actions.visible(true),
            Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1.0f, 1.0f, 0.2f)), Actions.run(new Runnable() {
      @Override
      public void run() {
        okButton.setDisabled(false);
      }
    })));
  }
}
