/*
 * Draws a six-string, four-fret chord diagram as a scene2d table and keeps it in step with two int
 * arrays: the fret held on each string and an indicator state for each column. A Stack lays the
 * fretboard image under a row of string buttons, a grid of four by six toggle cells and four barre
 * overlays, and a row of string indicators sits below it. setFingering clones a chord's frets,
 * works out barre data with isBarreChord and checks the matching cells. Touches and drags on cells
 * or string buttons go through a capture listener into dragSelect, and the resulting toggles feed
 * back into the fret array, the sounds and the change callback. The game mode passed at
 * construction decides which parts take touches, and the left-handed player flag mirrors the
 * mappings between screen column and string index.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.ImageSwapButton;
import app.button.ToggleButton;
import app.drawable.FadingLineDrawable;

import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundEffect;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameType;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuitarDiagram extends Table {

    /**
     * Set only by applyMode, which the constructor calls at its end, so until then the constructor
     * reads its gameMode parameter instead.
     */
    private GameType gameMode;
    /**
     * Last chord given to setFingering; reset draws it again unless the mode is BUILD_CHORD.
     */
    private Chord fingering;
    /**
     * Drag state for pointer 0. touchStart is where the current run began, lastTouch is where the
     * last cell or button changed, and dragAnchor is the last sampled drag point used for
     * interpolation.
     */
    private Vector2 touchStart;
    /**
     * Cell or string button most recently set by the drag; dragSelect sets it to the same state as
     * the one just entered.
     */
    private ToggleButton activeCell;
    private Button activeButton;
    private Vector2 lastTouch;
    private Vector2 dragAnchor;

    /**
     * Invoked after every string button or fret cell change event; setChangeCallback assigns the
     * same field.
     */
    public ChangeCallback changeCallback;
    /**
     * Both are written as side effects of isBarreChord: the lowest fret above zero and its screen
     * column. minFret stays 5 when no fret below 5 is found.
     */
    private int minFretIndex;
    private int minFret;
    /**
     * Cells are silent until setPlayOnBuild(true), while string buttons play by default.
     */
    private boolean playOnBuild = false;
    private boolean playOnSelect = true;

    private Image fretboardImage;
    private TextureRegion cellRegion;
    private TextureRegion inactiveRegion;
    private TextureRegion mutedRegion;
    private TextureRegion activeRegion;

    private Stage stage;
    private boolean leftHanded;
    /**
     * Board height plus the 20 unit padding and the indicator row; getMinHeight uses it in
     * IDENTIFY_CHORD and SELECT_STRINGS.
     */
    private float identifyMinHeight;
    private float defaultMinHeight;

    private Table stringTable;
    /**
     * One button per screen column, from left to right; checked marks the string as selected.
     */
    Array<Button> stringButtons;
    private List<FadingLineDrawable> primaryStrips;
    private List<FadingLineDrawable> secondaryStrips;
    /**
     * The drawable of each indicator follows stringStates: inactiveRegion for 0, mutedRegion for 1
     * and activeRegion for 2.
     */
    Array<Container<Image>> stringIndicators;

    /**Table of the fret cells*/
    private Table fretTable;
    /**
     * Indexed as [column][fret - 1], with column 0..5 and fret 1..4.
     */
    Array<Array<Container<ToggleButton>>> fretCells;
    private Container<Image> barreOne;
    private Container<Image> barreTwo;
    private Container<Image> barreThree;
    private Container<Image> barreFour;
    /**
     * Width of the fretboard region; each column is regionWidth / 6 wide, which sizes and offsets
     * the barres.
     */
    private int regionWidth;

    /**
     * One slot per logical string: 1..4 means that cell is checked, 0 means played with no cell,
     * and a negative value (clearSelection and reset use -1) means not played. Right-handed, slot
     * i is column i; left-handed, slot i is column 5 - i.
     */
    private int[] fretPositions;

    /**
     * Indexed by screen column rather than by logical string; getStringStates mirrors it for
     * left-handed players.
     */
    private int[] stringStates;

    public interface ChangeCallback {
        void onChanged();
    }

    /**
     * Texture sizes set the layout: the strips split the board image into six, fretboard and
     * indicator heights give the minimum heights, and barreN is stretched across the barre width.
     * cellScale is only forwarded to the strip drawables.
     */
    public GuitarDiagram(GameType gameMode, TextureRegion fretboardImage, TextureRegion toggle, TextureRegion notPlayed,
                         TextureRegion muted, TextureRegion played, NinePatchDrawable barreN, Stage stage, float cellScale) {

        /**Initialize all textures and positions related to the fretboard*/
        this.fretboardImage = new Image(fretboardImage);
        this.cellRegion = toggle;
        this.inactiveRegion = notPlayed;
        this.mutedRegion = muted;
        this.activeRegion = played;
        this.stage = stage;

        // Read once, so the handedness of an existing diagram never changes.
        leftHanded = GameContext.getInstance().getPlayerData().isLeftHanded();

        identifyMinHeight = fretboardImage.getRegionHeight() + 20 + notPlayed.getRegionHeight();
        defaultMinHeight = fretboardImage.getRegionHeight();

        /**Put a stack container to make use of z-axis*/
        Stack fretBoardStack = new Stack();

        Container<Image> fbCont = new Container<>(this.fretboardImage);
        fretBoardStack.add(fbCont);

        /**Table containing the string buttons*/
        stringTable = new Table();

        /**Initialize and place string indicators in correct order*/
        stringButtons = new Array<>();
        // Each strip is a sixth of the board wide and the full board high, so the six buttons tile
        // the image.
        float stripWidth = fbCont.getPrefWidth()/6;
        float stripHeight = fbCont.getPrefHeight();

        primaryStrips = new ArrayList<>();
        secondaryStrips = new ArrayList<>();
        stringIndicators = new Array<>(6);

        float stripPosition;

        for(int i = 0; i<6; i++){
            if(!leftHanded){
                // The first FadingLineDrawable argument steps linearly by 1.5. Right-handed it
                // runs from 10 at column 0 to 2.5 at column 5; left-handed it runs the other way.
                // For i = 2 it is (3/5)*7.5 + 2.5 = 7 right-handed and 10 - 4.5 = 5.5 left-handed.
                stripPosition = (6-i-1)/(5f) * (10-2.5f) + 2.5f;
            }else{
                stripPosition = 10 - (6-i-1)/(5f) * (10-2.5f);
            }
            primaryStrips.add(new FadingLineDrawable(stripPosition, Palette.white, stage, cellScale));
            primaryStrips.get(i).setMinWidth(stripWidth);
            primaryStrips.get(i).setMinHeight(stripHeight);

            secondaryStrips.add(new FadingLineDrawable(stripPosition, Palette.shadowWhite, stage, cellScale));
            secondaryStrips.get(i).setMinWidth(stripWidth);
            secondaryStrips.get(i).setMinHeight(stripHeight);

            // The primary strip is the up drawable and the shadow strip is the checked drawable.
            final Button stringButton = new Button(primaryStrips.get(i), null, secondaryStrips.get(i));

            // k holds a fixed copy of the loop index for the listener.
            final int k = i;

            stringButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    // The indicator is updated before the sound and the callback, so the callback
                    // sees the current stringStates.
                    updateStringIndicator(k, stringButton.isChecked());

                    if(stringButton.isChecked()){
                        // The string number is 6 for column 0 and 1 for column 5 right-handed, and
                        // k + 1 left-handed. The fret is read from the logical slot of this
                        // column, so a zero or negative value is passed on unchanged.
                        SoundEffect vfx = new SoundEffect(SoundCache.getInstance().getNumberedSound(
                                !leftHanded ? 6-k : k+1,
                                !leftHanded ? fretPositions[k] : fretPositions[6-k-1]), 1f);
                        if (playOnSelect) vfx.play();
                    }

                    ChangeCallback cb = GuitarDiagram.this.changeCallback;
                    if (cb != null) cb.onChanged();
                }
            });

            stringButtons.add(stringButton);
            stringTable.add(stringButton);

            stringIndicators.add(new Container<Image>(new Image(this.inactiveRegion)));

            // Only SELECT_STRINGS lets strings be picked: either the button itself or a tap on its
            // indicator, which flips the button and so runs the listener above.
            if(gameMode.equals(GameType.SELECT_STRINGS)){
                stringButton.setTouchable(Touchable.enabled);
                stringIndicators.get(i).setTouchable(Touchable.enabled);
                stringIndicators.get(i).addListener(new ClickListener(){

                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        stringButton.setChecked(!stringButton.isChecked());

                        super.clicked(event, x, y);
                    }
                });
            }else{
                stringButton.setTouchable(Touchable.disabled);
            }

        }

        stringTable.align(Align.top);

        fretBoardStack.add(stringTable);

        // colspan 6 makes the board span the six indicator cells of the next row.
        add(fretBoardStack).colspan(6);

        /**Initialize and place the Fret cells*/
        fretTable = new Table();

        fretCells = new Array<>(6);

        for(int i = 0; i<6; i++){
            fretCells.add(new Array<Container<ToggleButton>>(4));
        }

        // Cell style: the up drawable is the cell texture, and the first argument is a blank
        // drawable the same size as the cell.
        TextureRegionDrawable upRegion = new TextureRegionDrawable(this.cellRegion);
        BaseDrawable fillerDrawale = new BaseDrawable();
        fillerDrawale.setMinWidth(this.cellRegion.getRegionWidth());
        fillerDrawale.setMinHeight(this.cellRegion.getRegionHeight());

        ImageSwapButton.ImageSwapButtonStyle style =
                new ImageSwapButton.ImageSwapButtonStyle(fillerDrawale, upRegion, null, null, null, FontSize.FONT_BUTTON_SMALL);

        // As a capture listener on the whole table it sees touches before the child actors do. It
        // records what the touch starts on and feeds drag samples to dragSelect.
        addCaptureListener(new ClickListener(){

            @Override
            public boolean touchDown(InputEvent $event, float $x, float $y, int $pointer, int $button)
            {
                // Only pointer 0 is tracked. All drag state is cleared first so a new touch never
                // continues an old run.
                if($pointer == 0){

                    dragAnchor = null;
                    touchStart = null;
                    activeButton = null;
                    lastTouch = null;
                    activeCell = null;

                    Actor touchedActor = hit($x, $y, true);

                    if(touchedActor != null) {
                        Gdx.app.log("guitardiagram", "hit: " + touchedActor.toString());

                        // A cell is recognised by an ImageSwapButton hit, bare or wrapped in a
                        // Container. The ToggleButton is taken as that actor's grandparent, so the
                        // cast depends on this nesting.
                        if (GuitarDiagram.this.gameMode != GameType.SELECT_STRINGS &&
                                (touchedActor instanceof ImageSwapButton || touchedActor instanceof Container &&
                                ((Container) touchedActor).getActor() instanceof ImageSwapButton)) {

                            Actor actor = touchedActor instanceof Container ? ((Container) touchedActor).getActor() : touchedActor;

                            activeCell = (ToggleButton) actor.getParent().getParent();
                            touchStart = new Vector2($x, $y);
                            lastTouch = new Vector2($x, $y);
                            dragAnchor = new Vector2($x, $y);
                        } else if (touchedActor instanceof Button && !(touchedActor instanceof AnimatedButton)) {

                            // Any other Button except AnimatedButton, such as a string strip,
                            // starts a string run instead.
                            activeButton = (Button) touchedActor;
                            touchStart = new Vector2($x, $y);
                            lastTouch = new Vector2($x, $y);
                            dragAnchor = new Vector2($x, $y);
                        }
                    }
                }
                // Returning true for every pointer makes this listener receive the following drag
                // events.
                return true;
            }

            @Override
            public void touchDragged(InputEvent $event, float $x, float $y, int $pointer) {
                // The super call keeps ClickListener's own press tracking up to date.
                super.touchDragged($event, $x, $y, $pointer);

                if ($pointer == 0) {

                    if(dragAnchor != null){

                        // Moves longer than 86 units are cut into equal steps no longer than 86,
                        // so a fast move still hits the cells in between. From anchor 100 to x =
                        // 300: size 200, iterations 2 + 1 = 3, step about 66.7, samples at 166.7,
                        // 233.3 and 300. With no x movement, iterations is 0, so the loop never
                        // runs and the NaN step is never used.
                        float range = $x - dragAnchor.x;
                        int size = (int) Math.abs(range);

                        int iterations = size/86 + (size%86 > 0 ? 1 : 0);
                        float step = range/iterations;

                        for(int i = 1; i <= iterations; i++){

                            dragSelect(dragAnchor.x+i*step, $y);
                        }

                        // The anchor moves to the current point for the next event.
                        dragAnchor.set($x, $y);
                    }
                    else{

                        // When the touch started on nothing tracked, the first drag samples only
                        // the current point, and interpolation starts from there.
                        dragSelect($x, $y);
                        dragAnchor = new Vector2($x, $y);
                    }
                }
            }
        });

        for(int i = 0; i < 4; i++){
            for(int k = 0; k < 6; k++) {

                // i is the row and k the column; fret is the row number counted from 1.
                final int fret = i + 1;

                final ToggleButton fretButton = new ToggleButton(style, null);

                // In BUILD_CHORD the cells use a rest scale of 0, a press scale of 1.15 and a
                // toggle scale of 1.
                if(gameMode.equals(GameType.BUILD_CHORD)) {
                    fretButton.setRestScale(0f);
                    fretButton.setPressScale(1.15f);
                    fretButton.setToggleScale(1f);
                }


                final int stringId = k;

                Container<ToggleButton> cont = new Container<>(fretButton);

                // Cells take touches only in BUILD_CHORD.
                if(gameMode.equals(GameType.BUILD_CHORD)) {
                    cont.setTouchable(Touchable.enabled);
                }else {
                    cont.setTouchable(Touchable.disabled);
                }

                // The listener sits on the container and is reached by change events bubbling up
                // from the cell.
                cont.addListener(new ChangeListener() {

                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        if(fretButton.isChecked()){

                            // selectFret unchecks the other cells in this column and stores the
                            // fret in the logical slot.
                            selectFret(fret, stringId);

                            if (playOnBuild) {
                                SoundEffect vfx = new SoundEffect(SoundCache.getInstance().getNumberedSound(
                                        !leftHanded ? 6 - stringId : stringId + 1,
                                        !leftHanded ? fretPositions[stringId] : fretPositions[6 - stringId - 1]), 1f);
                                vfx.play();
                            }
                        }else {
                            // clearFret takes the logical index directly and zeroes the slot only
                            // if it still holds this fret, so unchecking a cell on a string that
                            // now holds another fret leaves the new value in place.
                            clearFret(fret, leftHanded ? 6-stringId-1 : stringId);
                        }
                        // Every change builds a Chord from the current array and applies it again,
                        // which recomputes the barre data and the overlays.
                        setFingering(new Chord(fretPositions, null));
                        ChangeCallback cb = GuitarDiagram.this.changeCallback;
                        if (cb != null) cb.onChanged();

                    }
                });

                // 7 units between rows, the same as the barre containers, so the overlays line up
                // with the rows.
                if(i > 0){
                    cont.padBottom(7);
                }

                fretCells.get(k).add(cont);

                fretTable.add(cont);

            }
            fretTable.row();
        }

        fretTable.align(Align.top);
        // padTop 43 matches barresTable, so the cell rows and the barres start at the same height.
        fretTable.padTop(43f);

        fretBoardStack.add(fretTable);

        /**Row of string indicators, then the barre overlays*/
        row().padTop(20f);

        // Second row: one indicator under each column.
        for(int i = 0; i < 6; i++) {
            add(stringIndicators.get(i));
        }

        Table barresTable = new Table();

        // Four overlays, one for each fret row, all built from the same nine-patch.
        barreOne = new Container<>(new Image(barreN));
        barreTwo = new Container<>(new Image(barreN));
        barreThree = new Container<>(new Image(barreN));
        barreFour = new Container<>(new Image(barreN));

        barresTable.add(barreOne).row();
        barresTable.add(barreTwo.padBottom(7)).row();
        barresTable.add(barreThree.padBottom(7)).row();
        barresTable.add(barreFour.padBottom(7));

        regionWidth = fretboardImage.getRegionWidth();

        barreOne.width(regionWidth);
        barreTwo.width(regionWidth);
        barreThree.width(regionWidth);
        barreFour.width(regionWidth);

        // Hidden and untouchable until applyFingering shows the one for minFret.
        barreOne.setVisible(false);
        barreTwo.setVisible(false);
        barreThree.setVisible(false);
        barreFour.setVisible(false);

        barreOne.setTouchable(Touchable.disabled);
        barreTwo.setTouchable(Touchable.disabled);
        barreThree.setTouchable(Touchable.disabled);
        barreFour.setTouchable(Touchable.disabled);

        // Aligned to the side the barre is measured from; applyFingering offsets it with padLeft
        // or padRight.
        barreOne.align(leftHanded ? Align.right : Align.left);
        barreTwo.align(leftHanded ? Align.right : Align.left);
        barreThree.align(leftHanded ? Align.right : Align.left);
        barreFour.align(leftHanded ? Align.right : Align.left);

        barresTable.align(Align.top);
        barresTable.padTop(43f);

        fretBoardStack.add(barresTable);

        // All slots start at 0 until setFingering, clearSelection or reset writes them.
        fretPositions = new int[6];//array that keeps track of where fingers are placed
        stringStates = new int[6];// keeps track of the stringstates
        applyMode(gameMode);
        setTouchable(Touchable.enabled);
    }

    /** Checks if a chord has the barre flag; repeated notes is acceptable*/

    private boolean isBarreChord(){

        // Scans logical strings 0..5, counting fretted strings (value > 0) and keeping the lowest
        // fret with its screen column. After a fretted string, an unfretted one ends the scan with
        // false, except at index 1: there the minimum is reset, the count is kept and the scan
        // continues. For {0,3,2,0,1,0}, index 1 sets the minimum to 3, index 2 lowers it to 2, and
        // index 3 is 0, so the result is false.
        minFret = 5;
        minFretIndex = -1;

        int barre = 0;

        if(!leftHanded){

            for (int i = 0; i < 6; i++) {

                if(fretPositions[i] > 0){

                    barre++;

                    if(fretPositions[i] < minFret) {
                        minFret = fretPositions[i];
                        minFretIndex = i;
                    }
                }
                else if(minFretIndex >= 0){

                    if(i == 1){
                        minFretIndex = -1;
                        minFret = 5;
                    }
                    else{
                        return false;}
                }
            }
        }else{

            for(int i = 0; i<6;i++) {

                if(fretPositions[i]>0){

                    barre++;

                    if (fretPositions[i] < minFret){
                        minFret = fretPositions[i];
                        // Left-handed, the minimum's position is stored as the screen column 5 -
                        // i.
                        minFretIndex = 6-i-1;
                    }
                }
                else if(minFretIndex >= 0){

                    if(i == 1){
                        minFretIndex = -1;
                        minFret = 5;
                    }
                    else{
                        return false;}
                }
            }
        }

        // With exactly four fretted strings it is a barre only if the lowest fret appears on two
        // or more strings. Five or six fretted strings always count, and fewer never do. For
        // {-1,-1,1,2,1,3}: four fretted strings, fret 1 twice, so true.
        if(barre == 4){//supossedly 4 notes and 2 repetitions
            int count = 0;
            for(int i = 0; i<6; i++){
                if(fretPositions[i] == minFret){
                    count++;
                }
            }
            return count>1; //check if there are repeated notes
        }

        return barre > 4;
    }

    /** Toggle fret buttons related to fingerings. Picks the desired fret and clears all others in the same string*/

    private void selectFret(int fretSelected, int string){

        // k is the row 0..3. A fretSelected of 0 or less matches no row, so all four cells in the
        // column are unchecked and fretPositions is not written; applyFingering relies on this to
        // clear a string.
        for(int k = 0; k < 4; k++){

            if((k+1) != fretSelected){

                fretCells.get(string).get(k).getActor().setChecked(false);
            }else{

                if(!leftHanded) {
                    fretPositions[string] = fretSelected;
                }else {
                    fretPositions[6 - string - 1] = fretSelected;
                }

                Gdx.app.log("checked", Arrays.toString(fretPositions));

            }
        }
    }

    /**
     * Through its own transitions this keeps state 2 on the checked column nearest column 0
     * (right-handed) or column 5 (left-handed), with the other checked columns at 1. Right-handed
     * example: check 2 sets state[2] = 2; check 0 sets state[0] = 2 and state[2] = 1; uncheck 0
     * promotes state[2] back to 2.
     */
    private void updateStringIndicator(int index, boolean isChecked) {
        boolean isTheLowestOne = true;

        if(!isChecked){
            stringIndicators.get(index).getActor().setDrawable(new TextureRegionDrawable(inactiveRegion));

            // Losing the state-2 column promotes the first state-1 column further from the near
            // end.
            if(stringStates[index] == 2){
                if(!leftHanded){
                    for(int i = index+1; i<6; i++){//reordering cells to create visual ressault to lower note
                        if(stringStates[i] == 1){
                            stringIndicators.get(i).getActor().setDrawable(new TextureRegionDrawable(activeRegion));
                            stringStates[i] = 2;
                            break;
                        }
                    }
                }else{
                    for(int i = index-1; i>=0;i--){
                        if(stringStates[i] == 1){
                            stringIndicators.get(i).getActor().setDrawable(new TextureRegionDrawable(activeRegion));
                            stringStates[i] = 2;
                            break;
                        }
                    }
                }
            }

            // Cleared after the scan, which never visits index itself.
            stringStates[index] = 0;
        }else{

            // The column is lowest when no column on the near side has a nonzero state.
            if(!leftHanded){
                for(int i = 0; i<index; i++){//reordering cells to create visual ressault to lower note
                    if(stringStates[i] != 0){
                        isTheLowestOne = false;
                        break;
                    }
                }
            }else{
                for(int i = 5; i>index; i--){
                    if(stringStates[i] != 0){
                        isTheLowestOne = false;
                        break;
                    }
                }
            }

            if(isTheLowestOne){

                stringIndicators.get(index).getActor().setDrawable(new TextureRegionDrawable(activeRegion));
                stringStates[index] = 2;

                if(!leftHanded){
                    for(int i = index+1; i<6; i++){//reordering cells to create visual ressault to lower note
                        if(stringStates[i] == 2){
                            stringIndicators.get(i).getActor().setDrawable(new TextureRegionDrawable(mutedRegion));
                            stringStates[i] = 1;
                        }
                    }
                }else{
                    for(int i = index-1; i>=0;i--){
                        if(stringStates[i] == 2){
                           stringIndicators.get(i).getActor().setDrawable(new TextureRegionDrawable(mutedRegion));
                           stringStates[i] = 1;
                        }
                    }
                }
            }else{
                stringIndicators.get(index).getActor().setDrawable(new TextureRegionDrawable(mutedRegion));
                stringStates[index] = 1;
            }
        }
    }

    /**
     * The barre data is computed before any cell changes. Cells are only set when every fret is at
     * most 4, because the grid has four rows; the overlays are hidden and one may be shown again
     * regardless of that check.
     */
    private void applyFingering(Chord chord) {

        // Cloning means later cell edits never write into the chord's array, and an array returned
        // earlier by getFrets no longer follows the diagram.
        fretPositions = chord.getFrets().clone();

        boolean isBarre = isBarreChord();

        if (isFretRangeValid()) {
            if (!leftHanded) {

                boolean minIsSet = true;

                for (int i = 0; i < 6; i++) {

                    // In IDENTIFY_CHORD the first played string in logical order gets
                    // activeRegion, later played ones get mutedRegion, and negative ones get
                    // inactiveRegion. stringStates is not written here.
                    if (gameMode == GameType.IDENTIFY_CHORD) {
                        if (fretPositions[i] >= 0) {
                            if (!minIsSet) {
                                stringIndicators.get(i).getActor().setDrawable(new TextureRegionDrawable(mutedRegion));
                            } else {
                                stringIndicators.get(i).getActor().setDrawable(new TextureRegionDrawable(activeRegion));
                                minIsSet = false;
                            }
                        } else {
                            stringIndicators.get(i).getActor().setDrawable(new TextureRegionDrawable(inactiveRegion));
                        }
                    }

                    if (fretPositions[i] > 0) {
                        Container<ToggleButton> cont = fretCells.get(i).get(fretPositions[i] - 1);
                        ToggleButton button = cont.getActor();
                        button.setChecked(true);
                    } else {
                        // A fret of 0 or less clears the whole column through selectFret.
                        selectFret(fretPositions[i], i);
                    }
                }
            } else {

                boolean minIsSet = true;

                for(int i = 0; i<6;i++) {

                    if (gameMode == GameType.IDENTIFY_CHORD) {
                        if(fretPositions[i]>=0) {
                            if (!minIsSet) {
                                stringIndicators.get(6-i-1).getActor().setDrawable(new TextureRegionDrawable(mutedRegion));
                            } else {
                                stringIndicators.get(6-i-1).getActor().setDrawable(new TextureRegionDrawable(activeRegion));
                                minIsSet = false;
                            }
                        }else{
                            stringIndicators.get(6-i-1).getActor().setDrawable(new TextureRegionDrawable(inactiveRegion));
                        }
                    }

                    if(fretPositions[i]>0) {
                        // Left-handed, logical string i is drawn in column 5 - i.
                        Container<ToggleButton> cont = fretCells.get(6 - i - 1).get(fretPositions[i] - 1);
                        ToggleButton button = cont.getActor();
                        button.setChecked(true);
                    }else {
                        selectFret(fretPositions[i], 6-i-1);
                    }
                }
            }
        }

        barreOne.setVisible(false);
        barreTwo.setVisible(false);
        barreThree.setVisible(false);
        barreFour.setVisible(false);

        // Right-handed, the barre runs from minFretIndex to column 5: with regionWidth 600 and
        // minFretIndex 1 the width is 5/6 * 600 = 500 and padLeft is 100. Left-handed, it covers
        // columns 0..minFretIndex and padRight skips the columns after it: column 4 gives width
        // 500 and padRight 100. minFret picks the row, and 5 matches no case.
        if (isBarre) {

            int indexDiff;

            if(!leftHanded){
                indexDiff = 6 - minFretIndex;
            }else{
                indexDiff = minFretIndex + 1;
            }

            switch (minFret) {
                case 1:
                    barreOne.setVisible(true);
                    barreOne.width(indexDiff/6f * regionWidth);
                    if(!leftHanded) {
                        barreOne.padLeft(minFretIndex * (regionWidth / 6f));
                    }else{
                        barreOne.padRight((6-minFretIndex-1) * (regionWidth / 6f));
                    }
                    // layout applies the new width and padding at once.
                    barreOne.layout();
                    break;
                case 2:
                    barreTwo.setVisible(true);
                    barreTwo.width(indexDiff/6f * regionWidth);
                    if(!leftHanded) {
                        barreTwo.padLeft(minFretIndex * (regionWidth / 6f));
                    }else{
                        barreTwo.padRight((6-minFretIndex-1) * (regionWidth / 6f));
                    }
                    barreTwo.layout();
                    break;
                case 3:
                    barreThree.setVisible(true);
                    barreThree.width(indexDiff/6f * regionWidth);
                    if(!leftHanded) {
                        barreThree.padLeft(minFretIndex * (regionWidth / 6f));
                    }else{
                        barreThree.padRight((6-minFretIndex-1) * (regionWidth / 6f));
                    }
                    barreThree.layout();
                    break;
                case 4:
                    barreFour.setVisible(true);
                    barreFour.width(indexDiff/6f * regionWidth);
                    if(!leftHanded) {
                        barreFour.padLeft(minFretIndex * (regionWidth / 6f));
                    }else{
                        barreFour.padRight((6-minFretIndex-1) * (regionWidth / 6f));
                    }
                    barreFour.layout();
                    break;
            }
        }
    }

    /**
     * The flag is inverted: true hides every indicator and false shows them.
     */
    private void setIndicatorsVisible(boolean isVisible){

        for(int i = 0; i<6; i++){

            stringIndicators.get(i).setVisible(!isVisible);
        }
    }

    /**
     * Any fret above 4 fails because each column has only four cells; negative values pass.
     */
    private boolean isFretRangeValid(){

        for(int i = 0; i<6; i++){
            if(fretPositions[i]>4){
               return false;
            }
        }

        return true;
    }

    /**
     * In SELECT_STRINGS, childrenOnly lets the children be hit without the table itself being hit.
     * LISTEN_CHORD only disables touches and logs.
     */
    private void applyMode(GameType mode) {
        this.gameMode = mode;

        switch (mode) {
            case IDENTIFY_CHORD:
                setTouchable(Touchable.disabled);
                setIndicatorsVisible(false);
                break;
            case BUILD_CHORD:
                setTouchable(Touchable.enabled);
                fretTable.setTouchable(Touchable.enabled);
                stringTable.setTouchable(Touchable.disabled);
                setIndicatorsVisible(true);
                break;
            case LISTEN_CHORD:
                setTouchable(Touchable.disabled);
                setIndicatorsVisible(false);
                Gdx.app.log("TAG", "Wrong GameMode. Not supposed to support GameMode " + gameMode.toString());
                break;
            case SELECT_STRINGS:
                setTouchable(Touchable.childrenOnly);
                fretTable.setTouchable(Touchable.disabled);
                stringTable.setTouchable(Touchable.enabled);
                setIndicatorsVisible(false);
                break;
        }
    }

    private void dragSelect(float x, float y) {

        // while dragging over fret cells, keep hit-testing on the row where the drag started
        float hitY = y;
        if(activeCell != null && touchStart != null){
            hitY = touchStart.y;
        }

        // Decides whether the cells entered are checked (true) or unchecked (false).
        boolean isTouchActive = true;

        Actor hit = hit(x, hitY, true);

        if(gameMode != GameType.SELECT_STRINGS && (hit instanceof ImageSwapButton ||
                hit instanceof Container && ((Container) hit).getActor() instanceof ImageSwapButton)){

            // Entering a cell with no earlier cell in the run starts a new run here.
            if(activeCell == null){
                touchStart = new Vector2(x, y);
                lastTouch = new Vector2(x, y);
            }

            ToggleButton cell = (ToggleButton) ((hit instanceof Container) ?
                    ((Container) hit).getActor() : hit).getParent().getParent();

            // Nothing changes while the pointer stays on the same cell.
            if(!cell.equals(activeCell)){

                // Moving away from touchStart checks and moving back toward it unchecks. If x >
                // start, the state is inactive when x <= lastTouch; if x < start, it is inactive
                // when x >= lastTouch; at x equal to start it stays active. Start at 100 on A and
                // enter B at 200: active, so B and A are checked. Back into A at 120: 120 > 100
                // but not > 200, so A and B are unchecked.
                if(x > touchStart.x ? !(x > lastTouch.x) : x < touchStart.x && !(x < lastTouch.x)){
                    isTouchActive = false;
                }

                // The new cell is flipped only when its state differs, and the previous cell is
                // then set to the same state.
                if(cell.isChecked() != isTouchActive){
                    cell.toggle();
                }
                if(activeCell != null && activeCell.isChecked() != isTouchActive){
                    activeCell.toggle();
                }

                activeCell = cell;
                lastTouch = new Vector2(x, y);
            }
        }else if(hit instanceof Button && !(hit instanceof AnimatedButton)){

            if(activeButton == null){
                touchStart = new Vector2(x, y);
                lastTouch = new Vector2(x, y);
            }

            if(!hit.equals(activeButton)){

                // The same direction rule applies to string buttons, which are set directly with
                // setChecked.
                if(x > touchStart.x ? !(x > lastTouch.x) : x < touchStart.x && !(x < lastTouch.x)){
                    isTouchActive = false;
                }

                ((Button) hit).setChecked(isTouchActive);
                if(activeButton != null){
                    activeButton.setChecked(isTouchActive);
                }

                activeButton = (Button) hit;
                lastTouch = new Vector2(x, y);
            }
        }
    }

    /**
     * string is the logical index, not a screen column.
     */
    private void clearFret(int fret, int string){

        if(fretPositions[string] == fret){

            fretPositions[string] = 0;
            Gdx.app.log("unchecked", Arrays.toString(fretPositions));

        }
    }

    /**
     * Checks each string button whose logical string holds a fret of 0 or more; left-handed,
     * logical k maps to button 5 - k.
     */
    public void syncButtons(){

        for(int k = 0; k<stringButtons.size; k++){

            stringButtons.get(leftHanded ? stringButtons.size-k-1 : k).setChecked(fretPositions[k] >= 0);
        }
    }

    /**
     * Works like selectFret but also checks the target cell. targetString is a screen column and
     * fret runs 1..4; any other fret unchecks the whole column and stores nothing.
     */
    public void checkFret(int fret, int targetString){

        for(int k = 0; k < 4; k++){

            if((k+1) != fret){

                fretCells.get(targetString).get(k).getActor().setChecked(false);
            }else{

                if(!leftHanded) {
                    fretPositions[targetString] = fret;
                }else {
                    fretPositions[6 - targetString - 1] = fret;
                }
                fretCells.get(targetString).get(k).getActor().setChecked(true);
                Gdx.app.log("check", Arrays.toString(fretPositions));

            }
        }
    }

    /**
     * Stage position of the cell's center, measured from the container origin with half the cell
     * texture size; fret counts from 1 and string is a screen column.
     */
    public Vector2 getFretCenterStage(int fret, int string){

        return fretCells.get(string).get(fret-1).localToStageCoordinates(
                new Vector2(cellRegion.getRegionWidth()/2f,cellRegion.getRegionHeight()/2f));
    }

    public int[] getFrets() {
        return fretPositions;
    }

    public int getMinFret() {
        return minFret;
    }

    /**
     * Uses minFret from the last isBarreChord run. Returns the first matching logical index
     * right-handed, the last one left-handed, and 0 when nothing matches.
     */
    public int getLowestFretIndex() {

        if(!leftHanded){
            for(int i = 0; i < 6; i++){
                if(fretPositions[i] == minFret){
                    return i;
                }
            }
        }else{
            for(int i = 5; i >= 0; i--){
                if(fretPositions[i] == minFret){
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Same as getFretCenterStage but returns the top edge center.
     */
    public Vector2 getFretTop(int fret, int string) {

        return fretCells.get(string).get(fret-1).localToStageCoordinates(
                new Vector2(cellRegion.getRegionWidth()/2f,cellRegion.getRegionHeight()));
    }

    public Array<Button> getStringButtons(){

        return stringButtons;
    }

    /**
     * Right-handed it returns the live array; left-handed it returns a reversed copy, so index 0
     * is column 5.
     */
    public int[] getStringStates(){

        if(!leftHanded){
            return stringStates;
        }else{
            int[] invert = new int[6];
            for(int i = 0; i < 6; i++){
                invert[i] = stringStates[5-i];
            }
            return invert;
        }
    }

    /**
     * Recomputes the barre check, which also rewrites minFret and minFretIndex.
     */
    public boolean isBarre(){
        return isBarreChord();
    }

    /**
     * setIndicatorsVisible(true) hides the indicators. Both tables stop taking touches until
     * enableInteraction is called.
     */
    public void hideFretboard() {
        fretTable.setVisible(false);
        setIndicatorsVisible(true);
        fretTable.setTouchable(Touchable.disabled);
        stringTable.setTouchable(Touchable.disabled);
    }

    /**
     * Restores touches only to the table the mode uses and does not change visibility.
     */
    public void enableInteraction() {
        switch (gameMode) {
            case IDENTIFY_CHORD:
                break;
            case BUILD_CHORD:
                fretTable.setTouchable(Touchable.enabled);
                break;
            case LISTEN_CHORD:
                Gdx.app.log("TAG", "Wrong GameMode. Not supposed to support GameMode " + gameMode.toString());
                break;
            case SELECT_STRINGS:
                stringTable.setTouchable(Touchable.enabled);
                break;
        }
    }

    public void setFingering(Chord fingering) {
        this.fingering = fingering;
        applyFingering(fingering);
    }

    public void setChangeCallback(ChangeCallback changeCallback) {
        this.changeCallback = changeCallback;
    }

    /**
     * Sets the rest scale of all 24 cells.
     */
    public void setCellScale(float scale) {

        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 6; k++) {
                fretCells.get(k).get(i).getActor().setRestScale(scale);
            }
        }
    }

    public void setPlayOnBuild(boolean playOnBuild) {
        this.playOnBuild = playOnBuild;
    }

    public void setPlayOnSelect(boolean playOnSelect) {
        this.playOnSelect = playOnSelect;
    }

    /**
     * Each primary strip fades together with its shadow strip.
     */
    public void fadeIn(float time){
        for(int i = 0; i<primaryStrips.size(); i++){
            primaryStrips.get(i).fadeIn(time);
            secondaryStrips.get(i).fadeIn(time);
        }
    }

    public void fadeOut(float time){
        for(int i = 0; i<primaryStrips.size(); i++){
            primaryStrips.get(i).fadeOut(time);
            secondaryStrips.get(i).fadeOut(time);
        }
    }

    /**
     * index is a screen column. The indicator is set to the opposite of its current state (checked
     * when the state is 0), then the button is flipped.
     */
    public void toggleString(int index) {

        updateStringIndicator(index, stringStates[index] == 0);
        stringButtons.get(index).toggle();
    }

    @Override
    public float getMaxWidth() {

        // Width follows the viewport's world width; the min and pref widths below do the same.
        return stage.getViewport().getWorldWidth();
    }

    @Override
    public float getMinHeight() {

        // The modes that show the indicators reserve room for their row.
        if(gameMode == GameType.IDENTIFY_CHORD || gameMode == GameType.SELECT_STRINGS){
            return identifyMinHeight;
        }

        return defaultMinHeight;
    }

    @Override
    public float getMinWidth() {

        return stage.getViewport().getWorldWidth();
    }

    @Override
    public float getPrefWidth() {

        return stage.getViewport().getWorldWidth();
    }

    /**
     * Sets every string to -1, unchecks all buttons and cells and sets every state to 0; it
     * neither applies the mode nor redraws the stored fingering.
     */
    public void clearSelection() {

        for(int i = 0; i<stringStates.length; i++){

            stringButtons.get(i).setChecked(false);
            stringStates[i] = 0;
            fretPositions[i] = -1;

            for(int k = 0; k<4; k++){
                fretCells.get(i).get(k).getActor().setChecked(false);
            }
        }
    }

    public void uncheckButtons() {

        for(int i = 0; i < stringButtons.size; i++){

            stringButtons.get(i).setChecked(false);
        }
    }

    /**
     * Makes the cells visible. In IDENTIFY_CHORD and SELECT_STRINGS, setIndicatorsVisible(false)
     * shows the indicators again; BUILD_CHORD leaves them as they are.
     */
    public void showFretboard() {
        switch (gameMode) {
            case IDENTIFY_CHORD:
                fretTable.setVisible(true);
                setIndicatorsVisible(false);
                break;
            case BUILD_CHORD:
                fretTable.setVisible(true);
                break;
            case LISTEN_CHORD:
                Gdx.app.log("TAG", "Wrong GameMode. Not supposed to support GameMode " + gameMode.toString());
                break;
            case SELECT_STRINGS:
                fretTable.setVisible(true);
                setIndicatorsVisible(false);
                break;
        }
    }

    @Override
    public void reset() {

        // Applies the mode's touch settings first, then clears everything as clearSelection does,
        // then redraws the stored fingering except in BUILD_CHORD, which starts from an empty
        // board.
        applyMode(gameMode);

        for(int i = 0; i<stringStates.length; i++){

            stringButtons.get(i).setChecked(false);
            stringStates[i] = 0;
            fretPositions[i] = -1;

            for(int k = 0; k<4; k++){
                fretCells.get(i).get(k).getActor().setChecked(false);
            }
        }

        if(fingering != null && gameMode != GameType.BUILD_CHORD) {
            applyFingering(fingering);
        }
    }

}
