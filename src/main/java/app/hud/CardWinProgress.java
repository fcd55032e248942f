/*
 * Draws a horizontal progress bar as a Table holding one Stack: a slot image at the back, then a
 * nine-patch filler, an icon and a "current/total" label on top. The filler width maps
 * current/total linearly onto the slot width, after taking off the filler's minimum width and its
 * side padding. The first draw applies the starting fill once. After that, setCurrent jumps
 * straight to a value, while animateTo schedules a Timer task that raises current one step at a
 * time and updates the width and label on each step. Both constructors build the same layout; the
 * longer one takes region names, padding and font scale as parameters.
 */
package app.hud;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

/**
 * Builds a bar showing current progress with optional animation.
 * Each position can be customized through constructor parameters.
 */
public class CardWinProgress extends Table {
    /**
     * Kept so each animation step can look up the rounded filler region again.
     */
    private TextureAtlas atlas;
    // Image container holding the progress bar filler.
    private Container<Image> fillerContainer;
    // Text label showing "current/total".
    private Container<Label> countLabel;
    /**
     * One-shot flag: the starting fill is applied on the first draw, and afterwards only
     * setCurrent and animateTo change the bar.
     */
    private boolean needsLayout = true;
    private Vector2 slotSize;
    /**
     * Filler width as current approaches zero, taken from the "card_win_filler" region rather than
     * the rounded region that is drawn.
     */
    private float minFillWidth;
    // Total value representing the maximum available.
    private int total;
    // Current value within the total range.
    private int current;
    /**
     * Lower bound for the drawn filler width, from the rounded region's original width; narrower
     * computed widths are raised to it.
     */
    private float fillerWidth;
    // Width available for the fill beyond its minimum width.
    private float fillRange;

    /**
     * Creates a progress bar with slot, filler and icon graphics.
     * @param atlas Texture atlas containing the progress bar graphics.
     * @param total Maximum value that the bar represents.
     * @param current Value currently filled in the bar.
     */
    public CardWinProgress(TextureAtlas atlas, int total, int current){
        this.atlas = atlas;
        this.fillerWidth = atlas.findRegion("card_win_filler_rounded").originalWidth;
        this.total = total;
        this.current = current;

        Container containerSlot = new Container<>(
                new Image(this.atlas.findRegion("card_win_slot"))
        );
        // The slot's original pixel size fixes both the container size and the width the filler
        // may span.
        slotSize = new Vector2(
                this.atlas.findRegion("card_win_slot").originalWidth,
                this.atlas.findRegion("card_win_slot").originalHeight
        );

        containerSlot.size(slotSize.x,slotSize.y);

        Stack stackContainer = new Stack();
        stackContainer.add(containerSlot);

        fillerContainer = new Container<>(
                new Image(
                        new NinePatchDrawable(this.atlas.createPatch("card_win_filler_rounded"))
                )
        );
        // This 10-pixel inset on each side is the 20 subtracted when fillRange is computed below.
        fillerContainer.padLeft(10f);
        fillerContainer.padRight(10f);
        fillerContainer.align(Align.left);
        // Stays hidden until updateFill or an animation step finds current above zero.
        fillerContainer.setVisible(false);

        BitmapFont fontLuckstone = FontCache.getInstance().getLuckFont();
        Label.LabelStyle labelStyle = new Label.LabelStyle(fontLuckstone, Color.WHITE);
        countLabel = new Container<>(
                new Label(current+"/"+total,labelStyle)
        );
        countLabel.getActor().setFontScale(FontSize.FONT_NORMAL.getScale());
        countLabel.align(Align.center);
        countLabel.padLeft(50f);

        Container iconContainer = new Container<>(
                new Image(this.atlas.findRegion("card_win_icon"))
        );
        ((Image) iconContainer.getActor()).setSize(
                this.atlas.findRegion("card_win_icon").originalWidth,
                this.atlas.findRegion("card_win_icon").originalHeight
        );
        iconContainer.padLeft(50f);
        iconContainer.align(Align.left);

        minFillWidth = this.atlas.findRegion("card_win_filler").originalWidth;
        // Example: a 400-wide slot and a 40-wide filler region give 400 - (40 + 20) = 340, so
        // current 5 of 10 yields 40 + 0.5 * 340 = 210.
        fillRange = slotSize.x - (minFillWidth + 20f);

        // Adding order sets draw order: the filler over the slot, then the icon, then the label on
        // top.
        stackContainer.add(fillerContainer);
        stackContainer.add(iconContainer);
        stackContainer.add(countLabel);

        add(stackContainer);
    }

    private void updateFill(){
        // Zero or negative values hide the filler and collapse it to width 0, so no ratio is
        // computed for them.
        if(current<=0){
            fillerContainer.setVisible(false);
            fillerContainer.getActor().setWidth(0f);
        }else{
            float newFillWidth = minFillWidth + (((float)current)/((float)total))*fillRange;
            // Small ratios can give a width below the rounded region's own size; in that case that
            // size is used instead.
            if(newFillWidth<fillerWidth)
                fillerContainer.getActor().setWidth(fillerWidth);
            else
                fillerContainer.getActor().setWidth(newFillWidth);
            fillerContainer.setVisible(true);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The fill is applied after super.draw, so the first frame draws the bar with the filler
        // still hidden.
        if(needsLayout) {
            needsLayout = false;
            updateFill();
        }
    }

    public void animateTo(int toUpdate){

        // Interval between single-step increments of the counter.
        float timerWindow;
        // Three interval cases. A request larger than the room left is cut down to that room and
        // spread over about one second. Up to ten steps run every 0.1 s. Larger requests share one
        // second. Example: total 20, current 15 and a request of 8 become 5 steps at 0.2 s each.
        if(toUpdate>(total-current)){
            toUpdate = total-current;
            timerWindow = 1f/(total-current);
        }else if(toUpdate<=10){
            timerWindow = 0.1f;
        }else{
            timerWindow = 1f/(float)toUpdate;
        }
        // This check comes after the interval cases. When current already equals total, the
        // clamped count is 0, and the float division above gives infinity, which is then never
        // used.
        if(toUpdate<=0)
            return;

        Timer.Task increasePointsTask = new Timer.Task() {
            @Override
            public void run(){
                current++;
                if(current>0){
                    fillerContainer.setVisible(true);
                    float newFillWidth = minFillWidth + (((float)current)/((float)total))*fillRange;
                    // Shadows the field and reads the rounded region from the atlas again on every
                    // step.
                    float fillerWidth = atlas.findRegion("card_win_filler_rounded").originalWidth;
                    if(newFillWidth < fillerWidth){
                        ((Image)fillerContainer.getActor()).setWidth(fillerWidth);
                    }else{
                        ((Image)fillerContainer.getActor()).setWidth(newFillWidth);
                    }
                }else{
                    fillerContainer.setVisible(false);
                }
                ((Label) countLabel.getActor()).setText(current+"/"+total);
            }
        };
        // With a delay of 0, the first step runs at once and the task repeats toUpdate - 1 more
        // times, so exactly toUpdate increments occur.
        Timer.schedule(increasePointsTask,0,timerWindow,toUpdate-1);
    }

    /**
     * There is no range check: values above total widen the filler beyond fillRange, and values of
     * zero or less hide it.
     */
    public void setCurrent(int current){
        this.current = current;
        updateFill();
        ((Label) countLabel.getActor()).setText(this.current+"/"+total);
    }

    /**
     * Builds the same layout as the three-argument constructor, with region names, filler padding
     * on each side, icon left padding and label scale supplied by the caller; the label gets no
     * left padding here.
     */
    public CardWinProgress(TextureAtlas atlas, int total, int current,
                           String slotTexture, String fillerTexture, String iconTexture,
                           float iconPadLeft, float fillerPadding, FontSize fontSize) {
        this.atlas = atlas;
        this.total = total;
        this.current = current;

        Container containerSlot = new Container<>(
                new Image(this.atlas.findRegion(slotTexture))
        );
        slotSize = new Vector2(
                this.atlas.findRegion(slotTexture).originalWidth,
                this.atlas.findRegion(slotTexture).originalHeight
        );

        containerSlot.size(slotSize.x, slotSize.y);

        Stack stackContainer = new Stack();
        stackContainer.add(containerSlot);

        fillerContainer = new Container<>(
                new Image(
                        new NinePatchDrawable(this.atlas.createPatch(fillerTexture))
                )
        );
        fillerContainer.padLeft(fillerPadding);
        fillerContainer.padRight(fillerPadding);
        fillerContainer.align(Align.left);
        fillerContainer.setVisible(false);

        BitmapFont fontLuckstone = FontCache.getInstance().getLuckFont();
        Label.LabelStyle labelStyle = new Label.LabelStyle(fontLuckstone, Color.WHITE);
        countLabel = new Container<>(
                new Label(current + "/" + total, labelStyle)
        );
        countLabel.getActor().setFontScale(fontSize.getScale());
        countLabel.align(Align.center);

        Container iconContainer = new Container<>(
                new Image(this.atlas.findRegion(iconTexture))
        );
        ((Image) iconContainer.getActor()).setSize(
                this.atlas.findRegion(iconTexture).originalWidth,
                this.atlas.findRegion(iconTexture).originalHeight
        );
        iconContainer.padLeft(iconPadLeft);
        iconContainer.align(Align.left);

        minFillWidth = this.atlas.findRegion(fillerTexture).originalWidth;
        // Subtracts the padding on both sides, matching the padLeft and padRight calls above.
        fillRange = slotSize.x - (minFillWidth + fillerPadding * 2);

        stackContainer.add(fillerContainer);
        stackContainer.add(iconContainer);
        stackContainer.add(countLabel);

        add(stackContainer);
    }
}
