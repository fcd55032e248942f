/*
 * A Table whose Stack layers a background image, a horizontal ProgressBar used as a fill, a text
 * label and optionally an extra icon. setProgress takes a fraction from 0 to 1, scales it onto the
 * bar's 0 to 30 range and hides the fill when the fraction is 0 or less. setTimeText and setCount
 * both write the same label, so whichever ran last is shown.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.TimeCounter;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class StaminaBar extends Table {
    private String regionName;
    private Image icon;
    private ProgressBar.ProgressBarStyle barStyle;
    private ProgressBar progressBar;
    private Container<Image> iconContainer;
    private Container<ProgressBar> barContainer;
    private Label countLabel;
    private Stack stack;
    private Container<Image> extraIconContainer;
    private TextureAtlas atlas;

    /**
     * regionName's region is both the background image and the width reference used by
     * setProgress. The fill is the nine-patch named progressRegion + "_full". Initial progress
     * compares duration with a fixed 360000, so a duration of 360000 starts at 0 with the fill
     * hidden.
     */
    public StaminaBar(TextureAtlas atlas, String extraIconRegion, String regionName, String progressRegion, float padRight, float padLeft, long duration) {
        this.regionName = regionName;
        this.atlas = atlas;
        TextureAtlas.AtlasRegion iconRegion = atlas.findRegion(regionName);
        icon = new Image(new TextureRegionDrawable(iconRegion));
        this.barStyle = new ProgressBar.ProgressBarStyle(null, null);
        barStyle.knobBefore = new NinePatchDrawable(atlas.createPatch(progressRegion+"_full"));
        // Range 0 to 30 with a 0.01 step; setProgress multiplies its fraction by 30 to match.
        progressBar = new ProgressBar(0, 30, 0.01f, false, barStyle);
        iconContainer = new Container<Image>(icon);
        barContainer = new Container<ProgressBar>(progressBar);
        barContainer.fillX();
        barContainer.padLeft(padLeft);
        barContainer.padRight(padRight);
        barContainer.align(Align.left);
        barContainer.setVisible(false);
        countLabel = new Label(formatTime(duration), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        countLabel.setFontScale(FontSize.FONT_SMALL.getScale());
        Table countTable = new Table();
        countTable.add(countLabel).width(61 + 44);
        countTable.align(Align.left);
        countTable.padLeft(40f + 15f);
        countTable.padRight(15f);
        countLabel.setAlignment(Align.left);
        countLabel.pack();

        stack = new Stack();
        stack.add(iconContainer);
        stack.add(barContainer);
        stack.add(countTable);

        // The optional icon is added last, so it is drawn over the other layers, aligned left.
        if(extraIconRegion != null){
            extraIconContainer = new Container<Image>(new Image(atlas.findRegion(extraIconRegion)));
            extraIconContainer.padLeft(15f);
            extraIconContainer.align(Align.left);
            stack.add(extraIconContainer);
        }

        this.add(stack);
        setProgress((double)(360000 - duration)/(double)360000 );


    }

    /**
     * Minutes are zero-padded, and seconds are reduced modulo 60 and zero-padded. Minutes 1 with
     * seconds 65 give "01:05".
     */
    private String formatTime(long millis) {
        TimeCounter energyTime = new TimeCounter(millis);
        //short-form time counter
        String timerText = String.format("%02d:%02d", energyTime.getMinutes(), (energyTime.getSeconds()%60));
        return timerText;
    }

    public void setProgress(double progress) {
        //Progress from 0 to 1, where 100% is barWidth
        float knobMinLength = barStyle.knobBefore.getMinWidth() / atlas.findRegion(regionName).getRegionWidth();
        if(progress > 0){
            barContainer.setVisible(true);
        }else{
            barContainer.setVisible(false);
        }
        // Progress is raised to at least knobMinLength before scaling, so the fill is never
        // narrower than its patch. With 0.1 as the minimum, 0.05 becomes 0.1 and the value 3.
        progressBar.setValue((float) (0 + Math.max(progress, knobMinLength)*30));
    }

    public void setTimeText(long millis) {
        countLabel.setText(formatTime(millis));
    }

    public void setCount(int videosWatched) {
        // Two-digit count over 30; 7 gives "07/30".
        this.countLabel.setText(String.format("%02d/30",videosWatched));
    }
}
