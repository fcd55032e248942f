/*
 * Shows the daily practice goal as a horizontal bar next to a prize icon, in one of two states
 * read from the player data. In progress mode, a fill grows with today's practice count under a
 * divider overlay. In cooldown mode, a darkness overlay and a countdown label replace the fill.
 * The constructor sets the initial state and registers the bar as ChordManager's practice
 * listener; after that the listener callbacks switch states, refresh the timer and resize the
 * fill. onPracticeEnded hands control back through onComplete.
 */
package app.hud;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.UserData;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.TimeCounter;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

public class PracticeProgressBar extends Table implements ChordManager.PracticeListener {

    /**
     * Nine-patch fill whose minimum width is set to the practice count times 100, which is what
     * sets the bar's visible length.
     */
    private NinePatchDrawable fullProgressDrawable;
    private Image progressImage;
    private Container<Image> progressContainer;
    private Container<Image> darknessContainer;
    private Label timerLabel;
    private Container<Label> timerContainer;
    private Container<Image> progressBarContainer;
    private Container<Image> dividerContainer;
    private I18NBundle bundle;
    private Runnable onComplete;

    public PracticeProgressBar(TextureAtlas atlas, Runnable onComplete) {
        this.bundle = MainGame.getInstance().getLocaleBundle();

        this.onComplete = onComplete;

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.darkBrown);
        Label monthlyTitleLbl = new Label(bundle.format("practiceBar"), labelStyle);
        monthlyTitleLbl.setFontScale(FontSize.FONT_SMALL.getScale());
        add(monthlyTitleLbl).row();

        Stack progressStack = new Stack();

        TextureAtlas.AtlasRegion prizeIconRegion = atlas.findRegion("ico_meta");
        Container<Image> prizeIconContainer = new Container<>(new Image(prizeIconRegion));

        TextureAtlas.AtlasRegion prizeBarRegion = atlas.findRegion("meta_bar");
        TextureAtlas.AtlasRegion progressDividerRegion = atlas.findRegion("meta_divisor");
        TextureAtlas.AtlasRegion darknessRegion = atlas.findRegion("meta_trevas");

        fullProgressDrawable = new NinePatchDrawable(atlas.createPatch("meta_make"));
        progressBarContainer = new Container<>(new Image(prizeBarRegion));
        dividerContainer = new Container<>(new Image(progressDividerRegion));
        progressImage = new Image(fullProgressDrawable);
        progressContainer = new Container<>(progressImage);
        progressContainer.padBottom(10);
        progressContainer.padLeft(12);
        progressContainer.align(Align.left);

        darknessContainer = new Container<>(new Image(darknessRegion));
        darknessContainer.padBottom(10);

        UserData playerData = GameContext.getInstance().getPlayerData();

        Label.LabelStyle labelStyle2 = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        TimeCounter remaining = new TimeCounter(playerData.getPracticeCooldown());
        // Hours and minutes are zero-padded to two digits, and minutes are taken modulo 60, so a
        // minutes value of 125 prints as 05.
        timerLabel = new Label(bundle.format("nextPrize") + String.format(" %02d:%02d", remaining.getHours(), remaining.getMinutes() % 60), labelStyle2);
        timerLabel.setFontScale(FontSize.FONT_ULTRA_SMALL.getScale());
        timerLabel.setAlignment(Align.center);
        timerContainer = new Container<>(timerLabel);
        timerContainer.padBottom(10);

        // Later children are drawn on top: bar frame first, then the fill, divider, darkness and,
        // last, the timer.
        progressStack.add(progressBarContainer);
        // Read once here; every later switch between states comes from the listener callbacks.
        boolean inCooldown = playerData.isPracticeCooldownEnabled();

        /* stack order */
        progressStack.add(progressContainer);
        progressStack.add(dividerContainer);
        progressStack.add(darknessContainer);
        progressStack.add(timerContainer);

        Group ret = new HorizontalGroup();
        ret.addActor(prizeIconContainer);
        ret.addActor(progressStack);

        add(ret);
        this.align(Align.bottom);
        padBottom(100);
        setFillParent(true);

        if (!inCooldown) {
            dividerContainer.setVisible(true);
            darknessContainer.setVisible(false);
            timerContainer.setVisible(false);

            // A count of 3, for example, sets the fill 300 wide; 0 hides the fill entirely.
            int progress = playerData.getPracticeToday();
            // When the count of 5 is reached the stored count is reset to 0, but this pass still
            // draws a 500-wide fill from the local value.
            if (progress == 5) {
                // reset on next time
                playerData.setPracticeToday(0);
            }

            if (progress > 0 ) {
                progressContainer.setVisible(true);
                fullProgressDrawable.setMinWidth(progress * 100f);
            } else
                progressContainer.setVisible(false);

        } else {
            progressContainer.setVisible(false);
            dividerContainer.setVisible(false);
            darknessContainer.setVisible(true);
            timerContainer.setVisible(true);
        }

        // Registered after every container exists, so any callback from here on finds them built.
        ChordManager.getInstance().setListener(this);

    }

    /**
     * Switches to the cooldown layout, hiding the fill and divider and showing the darkness and
     * timer. The timer text keeps its old value until the next tick.
     */
    @Override
    public void onPracticeUnlocked() {
        progressContainer.setVisible(false);
        dividerContainer.setVisible(false);
        darknessContainer.setVisible(true);
        timerContainer.setVisible(true);

        GameContext.getInstance().enableAudio();
    }

    @Override
    public void onPracticeEnded() {
        MainGame mainGame = MainGame.getInstance();
        mainGame.getAnalyticsTracker().logEvent("dailyPraticeAward", "dailyDone", "dailyDone", null);

        onComplete.run();
    }

    @Override
    public void onCooldownTick(long time) {
        updateCooldown(new TimeCounter(time));
    }

    /**
     * Returns to the progress layout with an empty bar: the divider is shown and the fill stays
     * hidden until the next count change.
     */
    @Override
    public void onCooldownEnd() {
        progressContainer.setVisible(false);
        dividerContainer.setVisible(true);
        darknessContainer.setVisible(false);
        timerContainer.setVisible(false);

        GameContext.getInstance().enableAudio();
    }

    @Override
    public void onDailyCountChanged(int newVal) {
        // Counts of 5 or more leave the fill as it was. Below that, a count of 4, for example,
        // gives a 400-wide fill, and invalidateHierarchy makes the layout pick up the new minimum
        // width.
        if (newVal < 5) {
            fullProgressDrawable.setMinWidth(newVal * 100f);
            progressContainer.setVisible(true);
            progressImage.invalidateHierarchy();
        }
        GameContext.getInstance().enableAudio();
    }

    /**
     * Also reached from onCooldownTick, which wraps the raw time in a TimeCounter first.
     */
    public void updateCooldown(TimeCounter remaining) {
        timerLabel.setText(bundle.format("nextPrize") + String.format(" %02d:%02d", remaining.getHours(), remaining.getMinutes() % 60));
    }

}
