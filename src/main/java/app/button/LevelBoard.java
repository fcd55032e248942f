/*
 * A level-select tile that picks a board, an overlay and an optional star image from the atlas.
 * The choice depends on whether the level is offline, locked or cleared and on challenge mode. The
 * images are layered into one background and wrapped in an AnimatedButton. A capture listener on
 * the surrounding container plays the press on touch down and the bounce on release, and toggles
 * the button only when released inside the container.
 */
package app.button;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import app.drawable.LayeredDrawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class LevelBoard extends Table {

    private AnimatedButton button;
    private Container<Button> buttonContainer;

    /**
     * stars below 0 means locked and shows the closed overlay; 0 or more shows the cleared
     * overlay. A positive count with showStars adds the atlas region "star" at that index, so 3
     * selects star index 3. With showButton false the offline board and closed overlay are used
     * and the button is disabled.
     */
    public LevelBoard(String buttonText, boolean showButton, int stars, boolean showStars, boolean challengeMode, TextureAtlas uiAtlas) {

        TextureRegionDrawable starDrawable = null;
        TextureRegionDrawable board = null;
        TextureRegionDrawable overlay = null;

        TextureAtlas textureAtlas = uiAtlas;

        if (showButton) {
            if(challengeMode){
                board = new TextureRegionDrawable(textureAtlas.findRegion("level_select_board-challenge"));
            } else {
                board = new TextureRegionDrawable(textureAtlas.findRegion("level_select_board"));
            }

            if (stars >= 0) {
                if(challengeMode){
                    overlay = new TextureRegionDrawable(textureAtlas.findRegion("level_select_clear_challenge"));
                } else {
                    overlay = new TextureRegionDrawable(textureAtlas.findRegion("level_select_clear"));
                }

                if (showStars && stars > 0) {
                    starDrawable = new TextureRegionDrawable(textureAtlas.findRegion("star", stars));
                }
            } else {
                overlay = new TextureRegionDrawable(textureAtlas.findRegion("level_select_closed"));
            }
        } else {
            board = new TextureRegionDrawable(textureAtlas.findRegion("level_select_board_offline"));
            overlay = new TextureRegionDrawable(textureAtlas.findRegion("level_select_closed"));
        }

        LayeredDrawable layeredDrawable = new LayeredDrawable(board, overlay, starDrawable);
        // Color.CLEAR makes the lower text copy invisible, so only the white copy shows, raised by
        // the textOffset of 6.
        AnimatedButton.AnimatedButtonStyle style = new AnimatedButton.AnimatedButtonStyle(layeredDrawable,
                Color.CLEAR,
                6f,
                FontCache.getInstance().getLuckFont(),
                FontSize.FONT_BUTTON);

        button = new AnimatedButton(buttonText, style, false, SoundManager.getInstance().getButtonSound());

        buttonContainer = new Container<Button>(button);
        buttonContainer.setTouchable(Touchable.enabled);
        // The capture phase runs before the button's own listeners, and stopping the event here
        // keeps the button's click handling from running, so this listener alone decides when it
        // toggles.
        buttonContainer.addCaptureListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                LevelBoard.this.button.animatePress();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                event.stop();
                // The bounce plays on any release of an enabled button; the bounds check below
                // only controls the toggle.
                LevelBoard.this.button.animateToggle();

                // x and y are in the container's coordinates, so this checks that the release
                // happened inside it; dragging off before releasing skips the toggle.
                if (y > 0 && y < buttonContainer.getHeight()) {
                    if (x > 0 && x < buttonContainer.getWidth()) {
                        if(!LevelBoard.this.button.isDisabled()) {
                            // toggle replays the press and bounce, clearing the bounce just
                            // queued, flips the checked state and plays the sound.
                            LevelBoard.this.button.toggle();
                        }
                    }
                }
            }
        });
        // Offline boards are shown but cannot be toggled.
        button.setDisabled(!showButton);
        add(buttonContainer);
    }

    /**
     * Also clears the inner button, whose scale animations would otherwise keep running after the
     * board is reset.
     */
    @Override
    public void clearActions() {
        super.clearActions();
        button.clearActions();
    }

    /**
     * Stops all animations first so a queued scale action cannot override the reset.
     */
    public void resetButtonScale() {
        clearActions();
        button.resetScale();
    }

    public void setDisabled(boolean disabled) {
        button.setDisabled(disabled);
    }

}
