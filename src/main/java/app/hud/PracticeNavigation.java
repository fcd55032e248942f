/*
 * Top bar of the practice screen: a return button on the left, an arched title in the middle and a
 * glossary button on the right, filling the parent and aligned to its top. Return forwards to the
 * caller's onReturn. Glossary opens the glossary, and when that closes it fades the current music
 * back in and goes to the main menu.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class PracticeNavigation extends Table {

    private MenuButton returnButton;

    public PracticeNavigation(TextureAtlas atlas, final Runnable onReturn) {
        TextureRegionDrawable buttonDrawable = new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion("bt_return")));
        // This style takes only a drawable, so the button is image-only with no label.
        AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawable);
        returnButton = new MenuButton(buttonStyle, false, SoundManager.getInstance().getButtonSound());
        returnButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A null onReturn leaves the button as a press with no effect.
                if (onReturn != null)
                    onReturn.run();
            }
        });
        returnButton.align(Align.left);
        add(returnButton).padLeft(30);

        ArcTitle title = new ArcTitle(MainGame.getInstance().getLocaleBundle().format("toPractice"), atlas.findRegion("store_title_badge"), FontSize.FONT_TITLE);
        // Negative padding overlaps the title with its neighbour on the left and shrinks its row
        // by 270, so the tall title hangs below the bar without pushing the row down.
        add(title).padLeft(-20).padBottom(-270);

        TextureRegionDrawable glossaryDrawable = new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion("bt_glossary")));
        AnimatedButton.AnimatedButtonStyle glossaryStyle = new AnimatedButton.AnimatedButtonStyle(glossaryDrawable);
        MenuButton glossaryButton = new MenuButton(glossaryStyle, false, SoundManager.getInstance().getButtonSound());
        glossaryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                MainGame.getInstance().showGlossary(new Runnable() {
                    @Override
                    public void run() {
                        // Runs when the glossary is dismissed; the user ends up on the main menu,
                        // not back on the practice screen.
                        MusicPlayer.getInstance().fadeInCurrent(MusicPlayer.getInstance().BGM_FADEIN_DEF_TIME);
                        MainGame.getInstance().showMainMenu(true, false);
                    }
                });
            }
        });
        glossaryButton.align(Align.right);
        add(glossaryButton).padRight(30);

        align(Align.top);
        padTop(30);
        setFillParent(true);
    }

    /**
     * Delegates to the return button's toggle, for callers that drive selection without touch.
     */
    public void toggleSelection() {
        returnButton.toggle();
    }
}
