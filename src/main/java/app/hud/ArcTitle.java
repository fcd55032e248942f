/*
 * Builds a curved title as a scene2d Table. Each character becomes its own rotated Label, and the
 * word is layered in a Stack over a cloud image, with a mahogany copy under a white copy. The
 * constructor runs build once. build calls createRotatedLetters twice with the two styles, so both
 * copies get identical rotations and paddings.
 */
package app.hud;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class ArcTitle extends Table {

    public ArcTitle(String title, TextureRegion titleCloudRegion, FontSize fontSize) {
        super();

        build(title, titleCloudRegion, fontSize);
    }

    /**
     * Wraps each character in a transformed Container and places them left to right. For a
     * 5-letter title centerIndex is 2, so rotDeg is -15, -7.5, 0, 7.5 and 15, and the last two are
     * applied halved, as 3.75 and 7.5 degrees. An empty string yields an empty group. A single
     * letter is the center letter with no tilt, so the division by a zero centerIndex is never
     * reached.
     */
    private HorizontalGroup createRotatedLetters(String letters, Label.LabelStyle labelStyle, FontSize fontSize) {
        HorizontalGroup hg = new HorizontalGroup();

        int centerIndex = letters.length() / 2;
        boolean evenNumberOfLetters = letters.length() % 2 == 0;

        for (int i = 0; i < letters.length(); i++) {
            Label label = new Label(String.valueOf(letters.charAt(i)), labelStyle);
            label.setFontScale(fontSize.getScale());
            Container<Label> labelContainer = new Container<>(label);
            // A rotation set on the container only takes effect when the group is drawn with a
            // transform, which this enables.
            labelContainer.setTransform(true);

            float rotDeg;
            float vdist;
            float xPad;
            // letters left of the center tilt one way, the center and right ones the other way at half the angle
            if (i < centerIndex || i > centerIndex) {
                rotDeg = (float) (i - centerIndex) / centerIndex * 15.0f;
            } else {
                rotDeg = 0.0f;
            }
            // For left letters, xPad = -15 / rotDeg + 3 gives 4 at -15 degrees and 5 at -7.5
            // degrees. The bottom pad is three cap heights times the sine of the angle, about 0.78
            // cap heights at -15 degrees.
            if (rotDeg < 0) {
                labelContainer.rotateBy(rotDeg);
                vdist =  (float) Math.abs(Math.sin(rotDeg * MathUtils.degreesToRadians));
                xPad = -15 / rotDeg + 3;
                labelContainer.pad(0, xPad, labelStyle.font.getCapHeight() * 3.0f * vdist, 3);
            } else {
                // The center letter has rotDeg 0, so sin(0) gives it no bottom pad. Right letters
                // get one cap height times the sine of the halved angle, with a fixed side pad of
                // 2.
                labelContainer.rotateBy(rotDeg / 2.0f);
                vdist =  (float) Math.abs(Math.sin((rotDeg / 2.0f) * MathUtils.degreesToRadians));
                xPad = 2;
                labelContainer.pad(0, xPad, vdist * labelStyle.font.getCapHeight(), 2);
            }

            hg.addActor(labelContainer);
        }

        return hg;
    }

    private void build(String title, TextureRegion titleCloudRegion, FontSize fontSize) {
        Image textureImage = new Image(titleCloudRegion);
        Container<Image> imageContainer = new Container<>(textureImage);
        imageContainer.padLeft(27.0f);

        Label.LabelStyle libGdxLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        Label.LabelStyle libGdxShadowLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.mahogany);

        // A Stack draws children in the order added, so the cloud is at the back, the mahogany
        // copy in the middle and the white copy on top.
        Stack titleStack = new Stack();
        HorizontalGroup hg = createRotatedLetters(title, libGdxLabelStyle, fontSize);
        hg.align(Align.center);
        hg.padBottom(6.0f).padTop(70.0f);

        HorizontalGroup hgShadow = createRotatedLetters(title, libGdxShadowLabelStyle, fontSize);
        hgShadow.align(Align.center);
        // Both copies share the 70 top pad, but their bottom pads differ by 12 (6 versus -6),
        // which offsets the shadow vertically from the white letters.
        hgShadow.padBottom(-6.0f).padTop(70.0f);

        titleStack.add(imageContainer);
        titleStack.add(hgShadow);
        titleStack.add(hg);

        add(titleStack);
    }
}
