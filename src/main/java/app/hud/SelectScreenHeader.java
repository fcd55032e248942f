/*
 * Builds the top bar of a selection screen: return, glossary, a star counter, collection and cart
 * buttons, laid out in one horizontal row at the top centre of the parent. Each button first
 * closes the instructor dialog through InstructorPopupManager and then carries out its action.
 * Return, collection and glossary run Runnables given by the caller, each skipped when null. The
 * cart goes through the game's loading screen to the world select. Two small methods let the
 * owning screen reset the cart button's scale and toggle the return button.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.MenuButtonStyle;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.InstructorPopupManager;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

public class SelectScreenHeader extends Table {

    // Header buttons
    private MenuButton returnButton, cartButton,
                        collectionButton, glossaryButton;
    /**
     * Holds the nine-patch style; the constructor also has a local AnimatedButtonStyle of the same
     * name, so the field is reached only as this.cartButtonStyle.
     */
    private MenuButtonStyle cartButtonStyle;

    /**
     * Shows the star count passed to the constructor, zero-padded to three digits.
     */
    private Label totalCountLabel;

    public SelectScreenHeader(
            final int starCount,
            TextureAtlas uiAtlas,
            final Runnable action,
            final Runnable collection,
            final Runnable glossary
    ) {
        final MainGame game = MainGame.getInstance();
        I18NBundle bundle = game.getLocaleBundle();

        /* Create the return button */
        final TextureRegionDrawable backDrawable = new TextureRegionDrawable(
                uiAtlas.findRegion("bt_return"));

        // Initialize exit button style and button
        final AnimatedButton.AnimatedButtonStyle exitStyle = new AnimatedButton.AnimatedButtonStyle(
                backDrawable);
        returnButton = new MenuButton(exitStyle, false, SoundManager.getInstance().getButtonSound());
        returnButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                InstructorPopupManager.getInstance().closeInstructorDialog(false);
                // A null action still closes the instructor dialog; only the caller's work is
                // skipped.
                if (action != null)
                    action.run();
            }
        });

        /* Create the cart button */
        final Color docePurpleColor = Palette.honey;
        final Color darkPurpleColor = Palette.sienna;
        final Color lightPurpleColor = Palette.butter;

        Image cartIcon = new Image(new TextureRegionDrawable(uiAtlas.findRegion("ico-store-cart")));
        NinePatchDrawable exitButtonNinePatch = new NinePatchDrawable(
                uiAtlas.createPatch("ui_back_button_full"));
        NinePatchDrawable buttonNinePatch = new NinePatchDrawable(
                uiAtlas.createPatch("ui_button_full"));
        // All three drawables are tinted copies; the first comes from the back-button patch and
        // the other two from the plain button patch.
        cartButtonStyle = new MenuButtonStyle(
                exitButtonNinePatch.tint(darkPurpleColor),
                buttonNinePatch.tint(docePurpleColor),
                buttonNinePatch.tint(lightPurpleColor));

        // Initialize animated button style and button
        AnimatedButton.AnimatedButtonStyle cartButtonStyle =
                new AnimatedButton.AnimatedButtonStyle(
                        this.cartButtonStyle,
                        darkPurpleColor,
                        4f,
                        null,
                        FontSize.FONT_BUTTON_SMALL);
        cartButton = new MenuButton(
                cartIcon,
                cartButtonStyle,
                false,
                SoundManager.getInstance().getButtonSound());

        // Start Game Listener
        class ExitListener extends ChangeListener {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                InstructorPopupManager.getInstance().closeInstructorDialog(false);
                Runnable runLoading = new Runnable() {
                    @Override
                    public void run() {
                        game.showWorldSelectAnimated(true);
                    }
                };
                game.pushLoadingScreen(runLoading);
            }
        }
        cartButton.addListener(new ExitListener());

        /* Create the collection button */
        // Get the collection drawable
        final TextureRegionDrawable collectionDrawable = new TextureRegionDrawable(
                uiAtlas.findRegion("bt_collection"));

        // Initialize the collection button style and button
        final AnimatedButton.AnimatedButtonStyle collectionButtonStyle =
                new AnimatedButton.AnimatedButtonStyle(collectionDrawable);
        collectionButton = new MenuButton(collectionButtonStyle, false, SoundManager.getInstance().getButtonSound());
        collectionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.app.log("SelectScreenHeader", "Collection Button Listener");
                InstructorPopupManager.getInstance().closeInstructorDialog(false);
                if (collection != null)
                    collection.run();
            }
        });

        /* Create the glossary button */
        // Get the glossary drawable
        final TextureRegionDrawable glossaryDrawable = new TextureRegionDrawable(
                uiAtlas.findRegion("bt_glossary"));

        // Initialize the glossary button style and button
        final AnimatedButton.AnimatedButtonStyle glossaryButtonStyle = new AnimatedButton.AnimatedButtonStyle(glossaryDrawable);
        glossaryButton = new MenuButton(glossaryButtonStyle, false, SoundManager.getInstance().getButtonSound());
        glossaryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.app.log("SelectScreenHeader", "Collection Button Listener");
                InstructorPopupManager.getInstance().closeInstructorDialog(false);
                if (glossary != null)
                    glossary.run();
            }
        });

        NinePatchDrawable starCounterFieldDrawable = new NinePatchDrawable(uiAtlas.createPatch("star-counter-field-ninepatch"));
        Image starIcon = new Image(uiAtlas.findRegion("pick-icon"));
        Label.LabelStyle totalLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown);
        Label.LabelStyle totalCountStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.caramel);
        Label totalLabel = new Label(bundle.format("total") ,totalLabelStyle);
        totalLabel.setFontScale(FontSize.FONT_SMALL.getScale());
        // %03d pads to at least three digits: 7 shows as 007, while 1234 shows in full.
        totalCountLabel = new Label(String.format("%03d", starCount), totalCountStyle);
        totalCountLabel.setFontScale(FontSize.FONT_SMALL.getScale());

        Container<Label> totalLabelContainer = new Container<>(totalLabel);
        totalLabelContainer.pad(0,10,0,10);

        Container<Label> totalCountContainer = new Container<>(totalCountLabel);
        totalCountContainer.pad(0,5,0,5);

        Container<Image> starIconContainer = new Container<>(starIcon);
        starIconContainer.pad(0,5,0,10);

        // The group lays out left to right: the total caption, the count, then the star icon.
        HorizontalGroup labelGroup = new HorizontalGroup();
        labelGroup.addActor(totalLabelContainer);
        labelGroup.addActor(totalCountContainer);
        labelGroup.addActor(starIconContainer);

        // The nine-patch field is added first so the labels are drawn over it.
        Stack starCounter = new Stack();
        starCounter.add(new Image(starCounterFieldDrawable));
        starCounter.add(labelGroup);

        Container<Stack> starCounterContainer = new Container<>(starCounter);

        /* Set the table */
        // Keep buttons
        HorizontalGroup keepTable = new HorizontalGroup();
        keepTable.addActor(returnButton);
        // Each item after the return button gets 30 units of left padding, which spaces the row
        // evenly.
        keepTable.addActor(glossaryButton.padLeft(30f));
        keepTable.addActor(starCounterContainer.padLeft(30f));
        keepTable.addActor(collectionButton.padLeft(30f));
        keepTable.addActor(cartButton.padLeft(30f));
        add(keepTable.padTop(30f).padBottom(30f));

        // Filling the parent with top-centre alignment keeps the row pinned to the top middle
        // whatever the parent's size.
        align(Align.top | Align.center);
        setFillParent(true);
    }

    public void updateCartButton() {
        // Only resets the cart button's scale; the cart icon and style are left unchanged.
        cartButton.resetScale();
    }

    public void toggleReturnButton() {
        // Toggles the return button's own state; whether that fires its change listener, and so
        // the return action, depends on MenuButton.
        returnButton.toggle();
    }
}
