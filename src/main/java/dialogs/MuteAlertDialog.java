/*
 * Builds a popup with a wrapped, white, localized mute confirmation message and a resume button.
 * The callback, dismissOnBlur, onShown and onDismissed arguments all go straight to PopupBase. The
 * resume button's only job is to call the inherited fadeOut with 0. The popup keeps no state apart
 * from its button, and its onDismissed hook is empty.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;

public class MuteAlertDialog extends PopupBase {

  private MenuButton resumeButton;

  public MuteAlertDialog(TextureAtlas atlas, ChangeListener callback, boolean dismissOnBlur, Runnable onShown, Runnable onDismissed) {
    super(atlas, callback, dismissOnBlur, onShown, onDismissed);
    I18NBundle bundle = MainGame.getInstance().getLocaleBundle();

    BitmapFont font = FontCache.getInstance().getLuckFont();
    // Turns on colour markup tags in this font's data so the localized text can use them.
    font.getData().markupEnabled = true;
    Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);

    Label label = new Label(bundle.format("muteAlertConfirmation"), style);
    label.setFontScale(FontSize.FONT_NORMAL.getScale());
    label.setWrap(true);
    label.setAlignment(Align.center);

    // 40 units of padding and a width of 60% of the base width give the wrapping label its line
    // length.
    board.add(label).pad(40).width(MainGame.getBaseWidth() * 0.6f);
    board.row();

    Color crimson = Palette.crimson;
    NinePatchDrawable buttonSmall = (new NinePatchDrawable(atlas.createPatch("ui_back_button_full")));
    NinePatchDrawable button = (new NinePatchDrawable(atlas.createPatch("ui_button_full")));

    NinePatchDrawable smallBrownButton = buttonSmall.tint(crimson);
    NinePatchDrawable brownButton = button.tint(Palette.coral);
    final AnimatedButtonStyle bigButtonStyle = new AnimatedButtonStyle(new ButtonDrawables(smallBrownButton, brownButton), crimson, 6f, FontCache.getInstance().getLuckFont(),
            null, 45f, FontSize.FONT_TITLE);

    resumeButton = new MenuButton(bundle.format("resume"), bigButtonStyle, false, SoundManager.getInstance().getButtonSound());
    resumeButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        // Resume calls the inherited fadeOut with 0; what that value means is defined by
        // PopupBase.
        fadeOut(0.0f);
      }
    });

    board.add(resumeButton).padTop(40);
  }

  @Override
  void onDismissed() {

  }
}
