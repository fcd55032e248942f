package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import br.com.fennenex.apalhetaperdida.Enums.FontSize;

public class LabelFactory {

    /**
     * Pads cells so the bottom padding rises toward the middle. For example, 5 components with
     * spacing 10 give half 2, step 5, and pads 0, 5, 10, 5, 0. It needs at least two components,
     * because halfComponents is 0 otherwise.
     */
    private static Table stackColumn(List<Stack> components, float spacing) {

        int totalComponents = components.size();          // Total number of components
        int halfComponents = totalComponents / 2;         // Halfway point for symmetry
        // This is float division, so a fractional step is kept.
        float paddingStep = spacing / halfComponents;     // Calculate padding increment per side

        Table table = new Table();                         // Table container for the stacked column

        for (int i = 0; i < totalComponents; i++) {
            // The second branch mirrors from the end, so the last cell always gets 0 and the
            // middle cell gets the largest pad.
            if (i < halfComponents) {
                // First half: increase padding toward the middle
                table.add(components.get(i))
                     .padBottom(i * paddingStep);
            } else {
                // Second half: decrease padding symmetrically
                table.add(components.get(i))
                     .padBottom((totalComponents - (i + 1)) * paddingStep);
            }
        }

        return table; // Return the complete stacked column table
    }
    /**
     * Creates a horizontal group of labels arranged in an arc shape.
     * 
     * @param text        The text to be displayed.
     * @param labelStyle  The style for the labels' bitmap font and color.
     * @param radius      Radius of the arc. Smaller = more curve.
     * @param fontSize    FontSize enum to set scale.
     * @return            A HorizontalGroup with arc-shaped text.
     */
    public static HorizontalGroup arcText(String text, Label.LabelStyle labelStyle, float radius, FontSize fontSize){

        HorizontalGroup arcGroup = new HorizontalGroup();

        // Widths come from the unscaled glyph data, while the letters are drawn at fontSize scale.
        int totalTextWidth = 0;

        // Accumulate total width to center the arc
        for (int i = 0; i < text.length(); i++) {
            BitmapFont.Glyph glyph = labelStyle.font.getData().getGlyph(text.charAt(i));
            totalTextWidth += glyph.width;
        }

        // Integer division drops half a unit when the total width is odd.
        int centerOffset = totalTextWidth / 2;
        int preLetters = 0; // Cumulative width for correct centering

        for (int i = 0; i < text.length(); i++) {
            Label letter = new Label(String.valueOf(text.charAt(i)), labelStyle);
            letter.setFontScale(fontSize.getScale());

            Container<Label> arcLetter = new Container<Label>(letter);
            arcLetter.setTransform(true);

            BitmapFont.Glyph glyph = labelStyle.font.getData().getGlyph(text.charAt(i));
            int letterWidth = glyph.width;
            // This is the signed distance from the letter's own center to the center of the whole
            // text. Negative means the letter is left of center.
            int distance2center =  letterWidth / 2 + preLetters - centerOffset;

            preLetters += letterWidth;

            // Letters left of center get a positive angle and letters right of center a negative
            // one.
            int inversion = (distance2center < 0) ? 1 : -1;
            double angle = inversion * Math.atan(Math.abs(distance2center) / radius);

            double hypotenuse = Math.sqrt(Math.pow(distance2center, 2) + Math.pow(radius, 2));
            // The drop from a circle of this radius is cos(atan(d/r)) * (sqrt(d²+r²) - r). For
            // example, d=30 and r=40 give a hypotenuse of 50, a cosine of 0.8 and a pad of 8. The
            // center letter gets 0.
            float super_elevacao = (float) (Math.abs(Math.cos(angle)) * (hypotenuse - radius));

            float angleDegrees = (float)(angle * 180f / Math.PI);

            // Optional vertical adjustment for better curvature visuals
            if (angleDegrees < 0) {
                // Both signs get the same top pad, so the curve is symmetric.
                arcLetter.padTop(super_elevacao);
            } else {
                arcLetter.padTop(super_elevacao);
            }

            arcGroup.addActor(arcLetter);
        }

        // Packing sizes the group to the letters' padded preferred sizes.
        arcGroup.pack();
        return arcGroup;
    }

    /**
     * Creates a label with a shadow effect by stacking two copies of the same label:
     * one colored shadow at a lower vertical position and the normal one slightly higher.
     * 
     * @param text        The text to display.
     * @param labelStyle  The base label style to clone and colorize.
     * @param shadowOffset  Vertical offset applied for the shadow effect.
     * @param color       The color for the shadow.
     * @param fontScale   Font scale factor.
     * @return            A Stack containing the shadowed label.
     */
    public static Stack shadowedLabel(String text, Label.LabelStyle labelStyle, float shadowOffset, Color color, float fontScale ){

        Stack shadowedLabel = new Stack();

        // Shadow layer (colored version below)
        Label shadow = new Label(text, new Label.LabelStyle(labelStyle.font, color));
        shadow.setFontScale(fontScale);
        shadow.setAlignment(Align.center);

        Container<Label> shadowContainer = new Container<>(shadow);
        // The negative padding shifts the shadow down by shadowOffset. The foreground is shifted
        // up by the same amount, so the layers end 2*shadowOffset apart.
        shadowContainer.padBottom(-shadowOffset);

        // Stack draws children in the order they are added, so the shadow must be added first to
        // stay behind the label.
        shadowedLabel.add(shadowContainer);

        // Foreground layer (normal label above)
        Label label = new Label(text, new Label.LabelStyle(labelStyle.font, labelStyle.fontColor));
        label.setFontScale(fontScale);
        label.setAlignment(Align.center);

        Container<Label> labelContainer = new Container<>(label);
        labelContainer.padBottom(shadowOffset);

        shadowedLabel.add(labelContainer);

        return shadowedLabel;
    }


    /**
     * Creates a wrapped label with a bottom shadow.
     * 
     * @param text           The full text to display.
     * @param labelStyle     Label style (font and main color).
     * @param shadowOffset   Vertical offset for shadow.
     * @param shadowColor    Color for shadow copy.
     * @param fontScale      Scale for text.
     * @param width          Width used for wrapping.
     * @return               A Stack with wrapped and shadowed labels.
     */
    public static Stack wrappedShadowedLabel(
        String text,
        Label.LabelStyle labelStyle,
        float shadowOffset,
        Color shadowColor,
        float fontScale,
        int width
    ) {
        Table shadowWrapper = new Table();
        Table labelWrapper = new Table();
        Stack stack = new Stack();

        // Shadow layer
        Label shadowLabel = new Label(text, new Label.LabelStyle(labelStyle.font, shadowColor));
        shadowLabel.setFontScale(fontScale);
        shadowLabel.setAlignment(Align.center);
        // The cell width fixes the line width, and wrapping only takes effect once setWrap is on.
        shadowWrapper.add(shadowLabel).width(width).padBottom(-shadowOffset); // Width for wrapping
        shadowLabel.setWrap(true);
        shadowLabel.setAlignment(Align.center);
        shadowLabel.pack();

        // Foreground layer
        Label label = new Label(text, new Label.LabelStyle(labelStyle.font, labelStyle.fontColor));
        label.setFontScale(fontScale);
        label.setAlignment(Align.center);
        labelWrapper.add(label).width(width).padBottom(shadowOffset); // Set wrapping width
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.pack();

        // The shadow wrapper goes in first so the foreground table draws over it.
        stack.add(shadowWrapper);
        stack.add(labelWrapper);

        return stack;
    }

    /**
     * Creates a label (or row of letters) with the two-tone shadow effect.
     * If spacing = 0, returns a single-line label with shadow.
     * Otherwise, returns a row of letters whose bottom padding rises toward the middle.
     *
     * @param labelText              Text to render
     * @param labelColor             Main text color
     * @param shadowColor            Color of the shadow effect
     * @param labelFont              BitmapFont to use
     * @param letterDistanceSetMarg  Arch height of the letter row (0 for a single label)
     * @param fontSize               Font scale enum
     * @return                       Table holding the stack (if no spacing) or the row of letters
     */
    public static Table twoToneText(String labelText, Color labelColor, Color shadowColor, BitmapFont labelFont, int letterDistanceSetMarg, FontSize fontSize) {
        Stack letter;
        Table labelSet = new Table();

        // A zero arch height gives a single two-layer label. Any other value splits the text into
        // per-letter stacks.
        if (letterDistanceSetMarg == 0) {
            // Single-line text with two-tone shadow effect
            Label label = new Label(labelText, new Label.LabelStyle(labelFont, labelColor));
            label.setFontScale(fontSize.getScale());

            Label shadow = new Label(labelText, new Label.LabelStyle(labelFont, shadowColor));
            shadow.setFontScale(fontSize.getScale());

            // Use default offset
            Container<Label> label1 = new Container<Label>(label);
            // The fixed pads of 6 and -6 put the two layers 12 units apart, whatever the font
            // scale.
            label1.padBottom(6);

            Container<Label> shadow1 = new Container<Label>(shadow);
            shadow1.padBottom(-6);

            letter = new Stack();
            letter.add(shadow1);  // Shadow behind
            letter.add(label1);   // Main text in front

            labelSet.add(letter);
        } else {
            // Text rendered letter by letter, arched by varying bottom padding
            List<Stack> letterSet = new ArrayList<Stack>();

            for (int i = 0; i < labelText.length(); i++) {
                letter = new Stack();

                // substring(i, i + 1) takes one UTF-16 unit, so a character outside the BMP would
                // be split into halves.
                Label labelLetter = new Label(labelText.substring(i, i + 1), new Label.LabelStyle(labelFont, labelColor));
                labelLetter.setFontScale(fontSize.getScale());

                Label shadowLetter = new Label(labelText.substring(i, i + 1), new Label.LabelStyle(labelFont, shadowColor));
                shadowLetter.setFontScale(fontSize.getScale());

                // Same padding used for each individual letter
                Container<Label> labelLet1 = new Container<Label>(labelLetter);
                labelLet1.padBottom(6);

                Container<Label> shadowLet1 = new Container<Label>(shadowLetter);
                shadowLet1.padBottom(-6);

                letter.add(shadowLet1);
                letter.add(labelLet1);

                letterSet.add(letter);
            }
            // This replaces the empty table made above with the arched row built from the letter
            // stacks.
            labelSet = stackColumn(letterSet, letterDistanceSetMarg);
        }
        return labelSet;
    }
}
