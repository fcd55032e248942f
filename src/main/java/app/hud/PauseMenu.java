/*
 * Builds the pause overlay as a vertical table of a title and resume, quit and restart buttons,
 * each of which forwards to a Runnable supplied by the caller. The restart button takes one of two
 * forms. In normal mode without infinite energy it is a LabeledIconButton that shows the stamina
 * cost, with an energy bar beneath it. Otherwise it is a plain MenuButton. Resume and restart run
 * inside a synchronized block on the public lock, so other code holding that monitor keeps those
 * callbacks from running alongside its own work; quit does not take the lock.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.UserData;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;

public class PauseMenu extends Table {

    private int energy;
    /**
     * Passed to the StaminaWidget as its limit. The widget is built once in the constructor, so
     * changing this field afterwards has no effect on the bar.
     */
    private int energyLimit = 30;

    /**
     * Public monitor shared with callers; the resume and restart listeners acquire it before
     * running their callbacks.
     */
    public final Object lock = new Object();
    private StaminaWidget energyBar;

    /**
     * energy is the value the bar starts at, and staminaCost is only shown on the restart icon
     * button; the menu deducts nothing itself.
     */
    public PauseMenu(final GameMode gameMode, TextureAtlas atlas, I18NBundle bundle, final Runnable resume, final Runnable quit, final Runnable restart, int energy, int staminaCost) {
        this.energy = energy;

        // Read once here. The same flag decides both which restart button is created and which
        // rows are added below, so the two conditions must stay in step.
        boolean isForeverInfinite = GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive();

        Label.LabelStyle titleStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        Label title = new Label(bundle.format("pause"), titleStyle);
        title.setFontScale(FontSize.FONT_TITLE.getScale());

        NinePatchDrawable normalDrawable = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable pressedDrawable = new NinePatchDrawable(atlas.createPatch("ui_button_full"));
        // Every button shares this one style: a crimson-tinted back patch when idle and a
        // coral-tinted full patch when pressed.
        ButtonDrawables drawables = new ButtonDrawables(
                normalDrawable.tint(Palette.crimson),
                pressedDrawable.tint(Palette.coral));
        AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(
                drawables,
                Palette.crimson, 6f, FontCache.getInstance().getLuckFont(), 400f, FontSize.FONT_BUTTON);

        final MenuButton resumeButton = new MenuButton(bundle.format("resume"), buttonStyle, false, SoundManager.getInstance().getButtonSound());
        resumeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                synchronized (lock) {
                    resume.run();
                }
            }
        });

        final MenuButton quitButton = new MenuButton(bundle.format("quit"), buttonStyle, false, SoundManager.getInstance().getButtonSound());
        quitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                quit.run();
            }
        });


        // Exactly one of these two stays null, depending on the branch below.
        MenuButton restartBtn = null;
        LabeledIconButton restartIconBtn = null;
        if (gameMode == GameMode.NORMAL && !isForeverInfinite) {
            TextureRegionDrawable restartIconDrawable = new TextureRegionDrawable(atlas.findRegion("pause_stamina_lap"));
            restartIconBtn = new LabeledIconButton(bundle.format("restart"), buttonStyle, staminaCost, restartIconDrawable, false);

            restartIconBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    synchronized (lock) {
                        restart.run();
                    }
                }
            });
        } else {
            restartBtn = new MenuButton(bundle.format("restart"), buttonStyle, false, SoundManager.getInstance().getButtonSound());
            restartBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    synchronized (lock) {
                        restart.run();
                    }
                }
            });
        }

        // The bar is created in every mode, even when it is never added to the table, so setEnergy
        // and setVisible can use it without null checks.
        energyBar = new StaminaWidget(atlas, energyLimit, this.energy, Palette.brown);

        add(title).center().padBottom(40).row();
        add(resumeButton).center().padBottom(40).row();

        add(quitButton).center().padBottom(40).row();
        // Same condition as above, so the button added here is the one that was built, not the
        // null one.
        if (gameMode == GameMode.NORMAL && !isForeverInfinite) {
            add(restartIconBtn).center().padBottom(40).row();
            add(energyBar).center().row();
        } else {
            add(restartBtn).center().padBottom(40).row();
        }
    }

    /**
     * Stores the value and pushes it to the bar, which updates even when the bar is not in the
     * table.
     */
    public void setEnergy(int energy) {
        this.energy = energy;
        energyBar.setCurrent(energy);
    }

    @Override
    public void setVisible(boolean visible) {
        UserData playerData = GameContext.getInstance().getPlayerData();
        // When the infinite energy is permanent, the bar is detached from its parent each time the
        // menu is shown or hidden. Removing an actor that has no parent does nothing.
        if(playerData.getInfiniteEnergy().isForever())
            energyBar.remove();

        super.setVisible(visible);
    }
}
