/*
 * Builds a scene2d HUD table whose layout depends on the game mode, then exposes setters that push
 * game values into the labels, energy bar, timer arc and life icons it keeps as fields. Survival
 * shows a score plank, three life slots and a timer topped by a pin image. Time trial shows a
 * score and reward board and a timer with a seconds label. Any other mode shows only an energy
 * gauge. The constructor creates every widget the setters write to. Lives are the one piece of
 * game state kept here: loseLife counts them down and setLives swaps each slot between its active
 * and disabled image.
 */
package app.hud;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;

import app.drawable.ArcDrawable;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

public class GameHud extends Table {

    /**
     * Starts at three to match the three life slots built in the constructor; only loseLife
     * changes it, through setLives, and it never drops below zero.
     */
    private int lives = 3;

    private ProgressBar energyBar;
    private Label scoreLabel, rewardLabel;

    private ArcDrawable timer;
    private Label timerLabel;

    private Image lifeIcon1, lifeIcon2, lifeIcon3;
    private Image lifeDisabled1, lifeDisabled2, lifeDisabled3;
    private Container<Image> lifeSlot1, lifeSlot2, lifeSlot3;

    public GameHud(GameMode gameMode, TextureAtlas atlas) {
        Image clock = new Image(atlas.findRegion("relogio"));
        Image statusHolder = new Image(atlas.findRegion("energy_bar_top"));
        Image statusHolderBack = new Image(atlas.findRegion("energy_bar_bottom"));

        ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle(null, null);
        barStyle.knobBefore = new NinePatchDrawable(atlas.createPatch("energy_bar_fill"));
        // Range 0 to 100 with step 0.01, starting full at 100. The fill is the knobBefore
        // drawable, so it stretches from the left edge up to the current value.
        energyBar = new ProgressBar(0, 100, 0.01f, false, barStyle);
        energyBar.setValue(100f);

        Container<Image> clockContainer = new Container<>(clock);
        Container<Image> statusHolderContainer = new Container<>(statusHolder);
        Container<Image> statusHolderBackContainer = new Container<>(statusHolderBack);
        Container<ProgressBar> energyBarContainer = new Container<>(energyBar);

        energyBarContainer.fillX();
        // The left and right padding keep the fill inside the images stacked with it in the
        // energy-gauge layout.
        energyBarContainer.padLeft(14.45f);
        energyBarContainer.padRight(5.5f);
        energyBarContainer.align(Align.left);

        statusHolderContainer.padBottom(13.f);
        statusHolderContainer.padLeft(1.0f);
        statusHolderContainer.align(Align.left);

        clockContainer.padBottom(13.f);
        clockContainer.padLeft(-12.0f);
        clockContainer.align(Align.left);

        Stack scoreStack = new Stack();
        Image scoreBackground = new Image(atlas.findRegion("score_plank"));
        Container<Image> scoreBackgroundContainer = new Container<>(scoreBackground);

        Image timeTrialScoreBackground = new Image(atlas.findRegion("score_board_timetrial"));
        Container<Image> timeTrialScoreBackgroundContainer = new Container<>(timeTrialScoreBackground);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.limeYellow);

        scoreLabel = new Label("00", labelStyle);
        FontSize fontSize = FontSize.FONT_REWARD_YELLOW;
        scoreLabel.setFontScale(fontSize.getScale());
        scoreLabel.setAlignment(Align.center);

        Container<Label> scoreContainer = new Container<>(scoreLabel);
        // A fixed 97-unit width gives the score and reward columns the same size, so a change in
        // digit count does not shift the row.
        scoreContainer.width(97f);

        Label.LabelStyle rewardLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.salmonRed);
        rewardLabel = new Label("00", rewardLabelStyle);
        rewardLabel.setFontScale(fontSize.getScale());
        rewardLabel.setAlignment(Align.center);

        Container<Label> rewardContainer = new Container<>(rewardLabel);
        rewardContainer.width(97f);

        HorizontalGroup scoreAndReward = new HorizontalGroup();
        scoreAndReward.addActor(scoreContainer);
        scoreAndReward.addActor(rewardContainer);

        // scoreContainer was added to scoreAndReward above. Adding it to the stack here moves it,
        // because a scene2d actor has only one parent, so survival shows the score without the
        // reward label.
        if (gameMode == GameMode.SURVIVAL) {
            scoreStack.add(scoreBackgroundContainer);
            scoreStack.add(scoreContainer);
        } else {
            scoreStack.add(timeTrialScoreBackgroundContainer);
            scoreStack.add(scoreAndReward);
        }

        // The arc image is stacked between the timer body and the top layer, so the angle set by
        // setTimer shows through.
        timer = new ArcDrawable(32, 360, 45f, 45f);
        Image timerBody = new Image(atlas.findRegion("timer_body"));
        Image timerProgress = new Image(timer);
        Image timerContainer = new Image(atlas.findRegion("timer_pin"));

        labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.chestnut);

        timerLabel = new Label("60", labelStyle);
        timerLabel.setFontScale(FontSize.FONT_NORMAL.getScale());

        Container<Label> segundosLabelContainer = new Container<>(timerLabel);
        segundosLabelContainer.pad(10, 0, 0, 0);

        //noinspection Duplicates
        Stack timerStack = new Stack();
        timerStack.add(timerBody);
        timerStack.add(timerProgress);
        // Survival covers the arc with the pin image; other modes show the seconds label instead,
        // pushed down by its 10-unit top pad.
        if (gameMode == GameMode.SURVIVAL) {
            timerStack.add(timerContainer);
        } else {
            timerStack.add(segundosLabelContainer);
        }

        // Lifes
        lifeIcon1 = new Image(atlas.findRegion("vida_ativa"));
        lifeIcon2 = new Image(atlas.findRegion("vida_ativa"));
        lifeIcon3 = new Image(atlas.findRegion("vida_ativa"));

        lifeDisabled1 = new Image(atlas.findRegion("vida_desativada"));
        lifeDisabled2 = new Image(atlas.findRegion("vida_desativada"));
        lifeDisabled3 = new Image(atlas.findRegion("vida_desativada"));

        Image lifeSpotBack = new Image(atlas.findRegion("vida_spot"));
        Container<Image> lifeSpotBackContainer = new Container<>(lifeSpotBack);

        lifeSlot1 = new Container<>(lifeIcon1);
        lifeSlot2 = new Container<>(lifeIcon2);
        lifeSlot3 = new Container<>(lifeIcon3);

        lifeSpotBackContainer.fillX();
        lifeSpotBackContainer.align(Align.center);

        // Only the first two slots get right padding, which gives 30-unit gaps between the three
        // icons with no gap after the last.
        lifeSlot1.padRight(30f);
        lifeSlot2.padRight(30f);

        HorizontalGroup lifesGroup = new HorizontalGroup();
        lifesGroup.addActor(lifeSlot1);
        lifesGroup.addActor(lifeSlot2);
        lifesGroup.addActor(lifeSlot3);
        lifesGroup.padLeft(26f);
        lifesGroup.align(Align.left);

        Stack lifeStatus = new Stack();
        // Stack children are drawn in the order they are added, so each background goes in first
        // and the icons, bar or top image are layered over it.
        if (gameMode == GameMode.SURVIVAL) {
            lifeStatus.add(lifeSpotBackContainer);
            lifeStatus.add(lifesGroup);

            add(scoreStack);
            add(lifeStatus).padLeft(50f);
            add(timerStack).padLeft(50f);

        } else if (gameMode == GameMode.TIME_TRIAL) {
            add(scoreStack);
            add(timerStack).padLeft(105f);

        } else {
            // Order matters here: the back image, then the fill bar, then the top image, so the
            // top image overlays the fill.
            lifeStatus.add(statusHolderBackContainer);
            lifeStatus.add(energyBarContainer);
            lifeStatus.add(statusHolderContainer);
            add(lifeStatus);
        }
    }

    /**
     * Chooses which slots show the active icon. A count of 2 disables slot three, 1 disables slots
     * two and three, and 0 disables all. Any other value, such as 3, shows all three as active.
     * invalidate makes the table lay out again after the actors change.
     */
    private void setLives(int count) {
        lives = count;

        switch (lives) {
            default:
                lifeSlot1.setActor(lifeIcon1);
                lifeSlot2.setActor(lifeIcon2);
                lifeSlot3.setActor(lifeIcon3);
                break;
            case 2:
                lifeSlot1.setActor(lifeIcon1);
                lifeSlot2.setActor(lifeIcon2);
                lifeSlot3.setActor(lifeDisabled3);
                break;
            case 1:
                lifeSlot1.setActor(lifeIcon1);
                lifeSlot2.setActor(lifeDisabled2);
                lifeSlot3.setActor(lifeDisabled3);
                break;
            case 0:
                lifeSlot1.setActor(lifeDisabled1);
                lifeSlot2.setActor(lifeDisabled2);
                lifeSlot3.setActor(lifeDisabled3);
                break;
        }

        invalidate();
    }

    /**
     * Decrements only while lives remain, so a call at zero changes nothing and returns 0. From
     * the start, three calls return 2, 1 and 0.
     */
    public int loseLife() {
        if (lives > 0) {
            setLives(lives - 1);
        }

        return lives;
    }

    public void setScore(int score) {
        // %02d pads to at least two digits: 5 shows as 05, while 123 shows as 123.
        scoreLabel.setText(String.format("%02d", score));
    }

    public void setEnergy(float energy) {
        // Maps energy onto the bar so that 0 gives 7.4 and 1 gives 100 (1 × 92.6 + 7.4); 0.5 gives
        // 53.7. The bar clamps any result outside 0 to 100.
        energyBar.setValue((energy * 92.6f) + 7.4f);
    }

    public void setReward(int reward) {
        rewardLabel.setText(String.format("%02d", reward));
    }

    public void setTimer(int totalSeconds, int seconds) {
        // The first argument goes straight to the arc as its degree value, while the second only
        // sets the label text, padded to two digits as in setScore.
        timer.setDegrees(totalSeconds);
        timerLabel.setText(String.format("%02d", seconds));
    }
}
