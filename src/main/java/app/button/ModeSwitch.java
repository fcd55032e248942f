package app.button;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * A two-sided mode selector built as a Stack of overlapping layers: the normal and challenge
 * switch images, the two mode icons and their localized labels, spaced apart by padding. A click
 * reports normal or challenge to the ModeListener according to which half was hit, but does not
 * change the display. The caller shows the chosen side with showChallenge.
 */
public class ModeSwitch extends Stack {

    private Container<Image> switchNormal;
    private Container<Image> switchChallenge;
    private Container<Image> iconNormal;
    private Container<Image> iconChallenge;
    private Container<Label> normalModeLabel;
    private Container<Label> hardModeLabel;


    /**
     * Drawing order follows the add calls at the end: the switch backgrounds draw first, and the
     * icons and labels draw over them.
     */
    public ModeSwitch(TextureAtlas atlas, final ModeListener listener){

        I18NBundle locale = MainGame.getInstance().getLocaleBundle();

        switchNormal = new Container<Image>(new Image(new TextureRegionDrawable(atlas.findRegion("switch_normal"))));
        switchChallenge = new Container<Image>(new Image(new TextureRegionDrawable(atlas.findRegion("switch_desafio"))));

        iconNormal = new Container<Image>(new Image(new TextureRegionDrawable(atlas.findRegion("ico_normal"))));
        iconChallenge = new Container<Image>(new Image(new TextureRegionDrawable(atlas.findRegion("ico_desafio"))));

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.textWhite);

        normalModeLabel = new Container<Label>(new Label(locale.format("normalMode"), labelStyle));
        normalModeLabel.getActor().setFontScale(FontSize.FONT_BALLOON.getScale());
        normalModeLabel.left();

        hardModeLabel = new Container<Label>(new Label(locale.format("hardMode"), labelStyle));
        hardModeLabel.getActor().setFontScale(FontSize.FONT_BALLOON.getScale());
        hardModeLabel.left();

        // Each layer fills the whole stack, so these pads move each icon and label away from the
        // stack's center or left edge to its place on the switch.
        iconNormal.padRight(400f);
        normalModeLabel.padLeft(80);
        iconChallenge.padLeft(80);
        hardModeLabel.padLeft(325);

        // Starts in normal mode; only one switch image is visible at a time.
        switchChallenge.setVisible(false);

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The right half means challenge. With a width of 600, a click at x 350 reports
                // true and one at exactly 300 reports false.
                if(x > getWidth()/2.0f){
                    listener.onModeChanged(true);
                } else {
                    listener.onModeChanged(false);
                }

            }
        });

        add(switchNormal);
        add(switchChallenge);

        add(iconNormal);
        add(iconChallenge);

        add(normalModeLabel);
        add(hardModeLabel);
    }

    /**
     * Swaps which switch background is visible; the icons and labels are the same in both modes.
     */
    public void showChallenge(boolean challengeMode){
        switchChallenge.setVisible(challengeMode);
        switchNormal.setVisible(!challengeMode);
    }

    /**
     * Called on every click, even when the clicked side is already the current mode.
     */
    public interface ModeListener{
        void onModeChanged(boolean challengeMode);
    }
}
