/*
 * Forms the top bar for a selection screen: a centered row of back, glossary, energy, collection
 * and store controls. Each button is built from atlas art and wired to a caller-supplied Runnable.
 * The header also registers itself with the game's energy manager, which from then on pushes new
 * energy totals through onEnergyChanged into the StaminaWidget. The back button locks itself on
 * its first press and stays locked until enableBackButton is called. The energy widget is hidden
 * for players whose infinite energy is forever.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.MenuButtonStyle;
import services.EnergyListener;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.InstructorPopupManager;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class SelectScreenHeader2 extends Table implements EnergyListener{

    private MenuButton backButton, collectionButton, glossaryButton;
    private MenuButton storeButton;
    private MenuButtonStyle buttonStyle;
    private StaminaWidget energyWidget;

    /**
     * Any of the four callbacks may be null, and a null one is skipped when its button fires.
     * currentStamina and staminaMax only seed the widget.
     */
    public SelectScreenHeader2(TextureAtlas atlas,  Runnable callback, Runnable callbackCollection, Runnable callbackGlossary, Runnable callCart, int currentStamina,
                               int staminaMax) {

        TextureRegionDrawable loadCollectionBtDrawable = new TextureRegionDrawable(atlas.findRegion("bt_return"));
        AnimatedButton.AnimatedButtonStyle buttonStyle0 = new AnimatedButton.AnimatedButtonStyle(loadCollectionBtDrawable);
        backButton = new MenuButton(buttonStyle0, false, SoundManager.getInstance().getButtonSound());
        backButton.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {

                // Disabling touch before running the callback stops repeated taps from running it
                // again. enableBackButton is the only way shown here to unlock it.
                backButton.setTouchable(Touchable.disabled);
                if(callback != null)   callback.run();
            }
        });

        TextureRegionDrawable loadCollectionBtDrawable1 = new TextureRegionDrawable(atlas.findRegion("bt_collection"));
        AnimatedButton.AnimatedButtonStyle buttonStyle1 = new AnimatedButton.AnimatedButtonStyle(loadCollectionBtDrawable1);
        collectionButton = new MenuButton(buttonStyle1, false, SoundManager.getInstance().getButtonSound());
        collectionButton.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {

                Gdx.app.log("SelectScreenHeader", "Collection Button Listener");
                // The collection, glossary and store buttons each first close any open instructor
                // dialog, passing false, and then run their callback.
                InstructorPopupManager.getInstance().closeInstructorDialog(false);
                if(callbackCollection != null)   callbackCollection.run();
            }
        });

        TextureRegionDrawable loadCollectionBtDrawable2 = new TextureRegionDrawable(atlas.findRegion("bt_glossary"));
        AnimatedButton.AnimatedButtonStyle buttonStyle2 = new AnimatedButton.AnimatedButtonStyle(loadCollectionBtDrawable2);
        glossaryButton = new MenuButton(buttonStyle2, false, SoundManager.getInstance().getButtonSound());
        glossaryButton.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {

                Gdx.app.log("SelectScreenHeader", "Collection Button Listener");
                InstructorPopupManager.getInstance().closeInstructorDialog(false);
                if(callbackGlossary != null)   callbackGlossary.run();
            }
        });

        // Unlike the image-only buttons, the store button uses a MenuButtonStyle made from two
        // nine-patches tinted with palette colours, and the cart icon is placed on it.
        Color honey = Palette.honey, sienna = Palette.sienna, butter = Palette.butter;
        Image storeIcon = new Image(new TextureRegionDrawable(atlas.findRegion("ico-store-cart")));
        NinePatchDrawable back = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable butt = new NinePatchDrawable(atlas.createPatch("ui_button_full"));
        buttonStyle = new MenuButtonStyle(back.tint(sienna), butt.tint(honey), butt.tint(butter));
        AnimatedButton.AnimatedButtonStyle animateButtonBuilder = new AnimatedButton.AnimatedButtonStyle(buttonStyle, sienna, 4f, null, FontSize.FONT_BUTTON_SMALL);
        storeButton = new MenuButton(storeIcon, animateButtonBuilder, false, SoundManager.getInstance().getButtonSound());

        storeButton.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {

                Gdx.app.log("SelectScreenHeader", "Store Button Listener");
                InstructorPopupManager.getInstance().closeInstructorDialog(false);
                if(callCart != null)   callCart.run();
            }
        });

        energyWidget = new StaminaWidget(atlas, staminaMax,currentStamina,Palette.caramel);

        HorizontalGroup hg = new HorizontalGroup();
        hg.addActor(backButton);
        // padLeft returns the button itself, so each call both spaces the control and hands it to
        // the group.
        hg.addActor(glossaryButton.padLeft(30));
        hg.addActor(energyWidget.padLeft(57));
        // Energy visibility is set here from the player's infinite-energy state and otherwise only
        // through setEnergyVisible.
        if(!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever())
        {
            setEnergyVisible(true);
        }
        else
        {
            setEnergyVisible(false);
        }
        hg.addActor(collectionButton.padLeft(57));
        hg.addActor(storeButton.padLeft(30));
        hg.align(Align.center);
        add(hg.padTop(30).padBottom(30));
        // Top-center alignment plus fill-parent makes the header span its parent and keeps the row
        // at the top edge.
        align(Align.top | Align.center);
        setFillParent(true);
        // listen for changes in energy
        GameContext.getInstance().getEnergyManager().addListener(this);
    }
    /**
     * restoreSeconds is ignored; only the new amount reaches the widget.
     */
    @Override
    public void onEnergyChanged (int newAmount, long restoreSeconds) 
    {
        energyWidget.setCurrent(newAmount);
    }

    public void toggleBackButton() {
        backButton.toggle();
    }

    public void pulseEnergy() {

        if(energyWidget != null) {

            // The origin is set to the widget's centre so the scale actions grow and shrink it in
            // place rather than from its corner.
            energyWidget.setOrigin(energyWidget.getPrefWidth()/2f, energyWidget.getPrefHeight()/2f);
            // The pulse lasts 0.5 seconds: it shrinks to 95% over 0.2 s, overshoots to 105% over
            // 0.2 s with exp10 easing, then settles at 100% in 0.1 s.
            energyWidget.addAction(Actions.sequence(
                    Actions.scaleTo(0.95f, 0.95f, 0.2f),
                    Actions.scaleTo(1.05f, 1.05f, 0.2f,Interpolation.exp10),
                    Actions.scaleTo(1f, 1f, 0.1f)
            ));
        }
    }

    public void resetStoreButton () {
        storeButton.resetScale();
    }

    public void refreshButtons () {
        backButton.resetScale();
        collectionButton.resetScale();
        storeButton.resetScale();
    }

    public void enableBackButton()
    {
        backButton.setTouchable(Touchable.enabled);
    }

    /**
     * Takes a boxed Boolean, which is unboxed when passed to setVisible.
     */
    public void setEnergyVisible(Boolean visible)
    {
        energyWidget.setVisible(visible);
    }
}
