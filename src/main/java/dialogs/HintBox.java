/*
 * Builds a popup hint box from scene2d actors and the selected instructor's texture atlas: a
 * background image, a wrapped text label, a transparent tap-catching table and a close button.
 * These are grouped into an ActorBundle that is positioned from the stage's world size.
 * showWithCharacter adds that bundle and a separately created avatar to a stage with slide, scale
 * and fade actions, and hide and dismiss fade them out and remove them. dismiss reports through
 * CloseListener, calling onConfirm for a tap on the box and onDismiss for the close button. The
 * constructor must run before any show, and hide or dismiss assume a show has created the avatar.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Instructor;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.MainGame;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ColorBackground;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

public class HintBox
{
  /**
   * Receives onConfirm or onDismiss from the final step of dismiss, and can be swapped with
   * setListener.
   */
  private CloseListener listener;
  /**
   * The stage the box was last shown on; showWithCharacter compares against it to avoid adding the
   * box twice to the same stage.
   */
  private Stage stage;

  private Label label;
  private Table textTable;

  private Container                background;
  private MenuButton closeButton;
  /**
   * Kept so that each show can restore the button's visibility after hiding it for the entry
   * animation.
   */
  private boolean            closeVisible;
  /**
   * Created anew on every show and added straight to the stage rather than to the bundle, so hide
   * and dismiss remove it separately.
   */
  private Container avatarContainer;

  private ActorBundle popup;
  private Vector2            size;

  private boolean dismissOnTap = true;
  /**
   * Blocks a second dismiss, for example a tap followed by the close button. It is reset only when
   * the box is shown again.
   */
  private boolean dismissing = false;

  public HintBox(final Stage stage,String text, boolean dismissOnTap, boolean closeVisible, CloseListener listener)
  {
    // Taken once from the viewport; later resizes must go through setSize2.
    this.size = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
    this.stage= stage;
    this.dismissOnTap = dismissOnTap;
    this.listener= listener;

    //get texture atlas -------------
    MainGame.getInstance().refreshInstructorAssets(null);
    // The atlas is looked up by the selected instructor's asset path, so the hint box art follows
    // whichever instructor is current.
    TextureAtlas item_botao_atlas         = MainGame.getInstance().getAssets().get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);

    //background -------------
    background = new Container<>(new Image(new TextureRegion(item_botao_atlas.findRegion("hintbox")))) ;
    background.setSize(item_botao_atlas.findRegion("hintbox").originalWidth,item_botao_atlas.findRegion("hintbox").originalHeight);

    //label -------------
    textTable = new Table();
    BitmapFont fonteLuckSize = FontCache.getInstance().getLuckFont();
    // The change is made on the font object from the cache, so markup tags in the hint text are
    // parsed by every label that shares that font.
    fonteLuckSize.getData().markupEnabled = true;
    label = new Label(text, new Label.LabelStyle(fonteLuckSize, Color.WHITE));
    label.setFontScale(FontSize.FONT_HINTBOX.getScale());
    // A fixed cell width is what lets the wrapped label break lines; for a 900-wide background the
    // text column is 640.
    textTable.add(label).width(background.getWidth()-260);

    label.setWrap(true);
    label.setAlignment(Align.left);
    label.pack();
    // Keeps the text clear of the left part of the box where the avatar sits; setSize2 narrows
    // this on wide screens.
    textTable.padLeft(165);
    textTable.padBottom(16);

    //group -------------
    List<Actor> actors = new ArrayList<>();
    actors.add(background);
    actors.add(textTable);

    //click listener
    Table clicklistenerActor = new Table();

    // Covers the box at its preferred size and draws only a clear colour, so a tap anywhere on the
    // box reaches the listener.
    clicklistenerActor.setSize(background.getPrefWidth(), background.getPrefHeight());
    clicklistenerActor.setBackground(new ColorBackground(Palette.clear));
    clicklistenerActor.setVisible(true);
    clicklistenerActor.setTouchable(Touchable.enabled);

    clicklistenerActor.addListener(new ClickListener()
    {
      public void clicked(InputEvent event, float x, float y)
      {
        super.clicked(event, x, y);

        // With tap dismissal off, a tap does nothing and only the close button ends the hint.
        if (HintBox.this.dismissOnTap) {
          HintBox.this.dismiss(true);
        }
      }
    });
    actors.add(clicklistenerActor);

    //close button -------------
    TextureAtlas.AtlasRegion  icone     = item_botao_atlas.findRegion("hintbox_close_bt");
    TextureRegionDrawable iconeDown = new TextureRegionDrawable(icone);
    AnimatedButton.AnimatedButtonStyle estiloFinaliza = new AnimatedButton.AnimatedButtonStyle(iconeDown);
    this.closeButton = new MenuButton(estiloFinaliza, false, SoundManager.getInstance().getCloseSound());
    this.closeButton.addListener(new ChangeListener()
    {
      @Override
      public void changed(ChangeEvent event, Actor actor)
      {
        // The close button always reports onDismiss, while a tap reports onConfirm.
        HintBox.this.dismiss(false);
      }
    });
    this.closeButton.padBottom(200);
    this.closeButton.padLeft(666);

    this.closeVisible = closeVisible;
    this.closeButton.setVisible(closeVisible);

    actors.add(this.closeButton);

    //create popup -------------
    this.popup = new ActorBundle(actors,size,0,0);
    // The first offset argument is worked out from the world height; with a height of 720 and a
    // background 200 high it is -360 + 100 = -260.
    popup.setOffset(-size.y/2+this.background.getPrefHeight()/2, 0);
    // Starts collapsed (background squeezed to zero width, text to zero size) so the first show
    // can grow it back.
    background.setScale(0,1);
    textTable.setScale(0,0);
    if(closeVisible){closeButton.setColor(1,1,1,0);}

  }

  public void show(boolean animated, Stage s)
  {
    this.showWithCharacter(animated, s, null);
  }

  public void showWithCharacter(boolean animated, Stage s, Instructor instructor)
  {
    // Returns early only when the box is already on this same stage; a different stage falls
    // through and the box is added there.
    if(popup.isOnStage()){if(s.equals(stage)){return;}}
    this.stage = s;
    // Re-enables dismiss for this showing.
    dismissing = false;

    popup.updatePosition(size);

    popup.clearAllActions();

    // Puts the origin at the middle of the left edge, so the horizontal scale grows from the left.
    background.setOrigin(0, background.getHeight()/2);

    // get atlas
    TextureAtlas itemBotaoAtlas;
    // Without an instructor the selected one's atlas is used; otherwise the given instructor is
    // set on MainGame first and the avatar and background come from its atlas.
    if (instructor == null) {
      MainGame.getInstance().refreshInstructorAssets(null);
      itemBotaoAtlas = MainGame.getInstance().getAssets().get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);
    } else {
      MainGame.getInstance().setInstructor(instructor);
      itemBotaoAtlas = MainGame.getInstance().getAssets().get(instructor.getInstructor().getAsset(), TextureAtlas.class);
    }

    // avatar -------------
    TextureAtlas.AtlasRegion icone = itemBotaoAtlas.findRegion("hintbox_avatar");
    avatarContainer = new Container<>(new Image(icone));
    avatarContainer.setSize(icone.originalWidth, icone.originalHeight);
    avatarContainer.setTouchable(Touchable.disabled);

    background.setActor(new Image(itemBotaoAtlas.findRegion("hintbox")));
    // The origin is set again because the background now holds a new image.
    background.setOrigin(0, background.getHeight()/2);

    background.addAction(new SequenceAction(Actions.scaleTo(0,1), Actions.parallel(Actions.fadeIn(0.4f), Actions.scaleTo(1,1,0.6f,Interpolation.exp10Out))));

    // Hides everything and clears pending actions, so a show that interrupts a running animation
    // starts from a clean state. The run step in each new sequence restores visibility.
    popup.setAllVisible(false);
    avatarContainer.setVisible(false);
    closeButton.setVisible(false);
    avatarContainer.clearActions();
    background.clearActions();
    closeButton.clearActions();
    textTable.clearActions();

    if(animated){
      // The jump of 1000 left happens before anything becomes visible, so the avatar is only ever
      // seen sliding in from off screen over 0.4 s.
      avatarContainer.addAction(Actions.sequence(Actions.moveBy(-1000, 0),
              Actions.run(new Runnable() {
                @Override
                public void run() {
                  popup.setAllVisible(true);
                  closeButton.setVisible(closeVisible);
                  avatarContainer.setVisible(true);
                }
              }), Actions.moveBy(1000, 0, 0.4f,Interpolation.exp10Out)));

      background.addAction(new SequenceAction(Actions.scaleTo(0,1),Actions.parallel(Actions.fadeIn(0.4f),Actions.scaleTo(1,1,0.6f,Interpolation.exp10Out))));
      // The close button waits 0.4 s, until the background has mostly expanded; the text waits 0.2
      // s, then fades in and scales up together.
      closeButton.addAction(new SequenceAction(Actions.fadeOut(0),Actions.delay(0.4f),Actions.fadeIn(0.4f)));
      textTable.addAction(new SequenceAction(Actions.fadeOut(0),Actions.scaleTo(0,0),Actions.delay(0.2f),Actions.parallel(Actions.fadeIn(0.4f),Actions.scaleTo(1,1,0.4f,Interpolation.exp10Out))));
    }
    else
    {
      // The zero-duration actions still run through the action system, so the box appears on the
      // next stage act rather than at this call.
      background.addAction(Actions.parallel(Actions.fadeIn(0), Actions.run(new Runnable() {
        @Override
        public void run() {
          popup.setAllVisible(true);
          closeButton.setVisible(closeVisible);
          avatarContainer.setVisible(true);
        }
      }), Actions.scaleTo(1,1,0)));
      closeButton.addAction(Actions.fadeIn(0));
      textTable.addAction(Actions.parallel(Actions.fadeIn(0),Actions.scaleTo(1,1,0)));
    }

    popup.addToStage(s);
    // Added after the bundle so it is drawn on top of the box.
    s.addActor(avatarContainer);
  }
  /**
   * Swaps the avatar and background images for the selected instructor's atlas without replaying
   * any animation. The null checks cover the case where the box has never been shown and has no
   * avatar yet.
   */
  public void refreshAvatar() {
    // get atlas
    TextureAtlas itemBotaoAtlas = MainGame.getInstance().getAssets().get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);

    // avatar -------------
    TextureAtlas.AtlasRegion icone = itemBotaoAtlas.findRegion("hintbox_avatar");

    if (avatarContainer != null)
      avatarContainer.setActor(new Image(icone));

    if (background != null)
      background.setActor(new Image(itemBotaoAtlas.findRegion("hintbox")));
  }

  public void changeText(final String text){
    // Does nothing if the text is unchanged; otherwise the text fades out over 0.4 s, is replaced,
    // then fades back in over 0.4 s.
    if(!text.equals(label.getText().toString())){
      textTable.addAction(new SequenceAction(Actions.fadeOut(0.4f), Actions.run(new Runnable() {
        @Override
        public void run() {
          setText(text);
        }
      }),Actions.fadeIn(0.4f)));
    }
  }

  public Stage getStage() {
    return stage;
  }

  public String getText()
  {
    return label.getText().toString();
  }

  public boolean isShowing()
  {
    return popup != null && popup.isOnStage();
  }

  /**
   * The callback fires on every path: at once when the box is not on a stage, at once when not
   * animated, and after the 0.4 s background fade when animated. Unlike dismiss, this does not set
   * dismissing or notify the listener.
   */
  public void hide(boolean animated, final HideCallback callback)
  {
    if(popup.isOnStage()) {
      if (animated) {
        background.addAction(new SequenceAction(
                Actions.fadeOut(0.4f),
                Actions.run(new Runnable() {
                  @Override
                  public void run() {
                    popup.removeFromStage();
                    avatarContainer.remove();
                    if (callback != null) {
                      callback.onHidden();
                    }
                  }
                })
        ));
        closeButton.addAction(new SequenceAction(Actions.fadeOut(0.4f)));
        textTable.addAction(new SequenceAction(Actions.fadeOut(0.4f)));
        avatarContainer.addAction(Actions.sequence(Actions.moveBy(-1000, 0, 0.4f,Interpolation.exp10Out)));

      } else {
        popup.removeFromStage();
        avatarContainer.remove();
        if (callback != null) {
          callback.onHidden();
        }
      }
    }else{
      if (callback != null) {
        callback.onHidden();
      }
    }
  }

  /**
   * Removal and the listener call come after 0.3 s of delay plus 0.4 s of fade, 0.7 s in all. The
   * avatar slides out at once and the text starts fading at 0.1 s. A listener must be set before
   * this runs.
   */
  public void dismiss(final boolean confirm)
  {
    if (dismissing) {
      return;
    }
    dismissing = true;
    background.addAction(new SequenceAction(Actions.delay(0.3f),Actions.fadeOut(0.4f), Actions.run(new Runnable() {
      public void run() {
        popup.removeFromStage();
        avatarContainer.remove();
        if (confirm) {
          listener.onConfirm();
        }
        else {
          listener.onDismiss();
        }
      }
    })));
    avatarContainer.addAction(Actions.sequence(Actions.moveBy(-1000, 0, 0.4f,Interpolation.exp10Out)));
    closeButton.addAction(new SequenceAction(Actions.fadeOut(0.4f)));
    textTable.addAction(new SequenceAction(Actions.delay(0.1f),Actions.fadeOut(0.4f)));
  }

  public void setListener(CloseListener listener)
  {
    this.listener= listener;
  }

  public void setDismissOnTap(boolean dismissOnTap)
  {
    this.dismissOnTap = dismissOnTap;
  }

  public void setCloseVisible(boolean closeVisible)
  {
    this.closeVisible = closeVisible;
    this.closeButton.setVisible(closeVisible);
  }

  public void setText(String text)
  {
    label.setText(text);
  }

  /**
   * Beyond a width of 780, each extra unit takes one off the 165 left padding, with a floor of 35.
   * For example, 850 gives 95 and 1000 gives 35. At 780 or less the padding keeps its previous
   * value. The offset is then recomputed from the new height.
   */
  public void setSize2(Vector2 s) {
    size = s;
    popup.updatePosition(s);
    if (s.x > 780) {
      final float pad = 165 - (s.x - 780);
      textTable.padLeft(Math.max(35, pad));
    }
    popup.setOffset(-s.y/2+this.background.getPrefHeight()/2, 0);
  }

  /**
   * onConfirm follows a tap on the box; onDismiss follows the close button.
   */
  public interface CloseListener
  {
    public void onConfirm();
    public void onDismiss();
  }

  /**
   * Called by hide once the box has left the stage, or at once if it was not on one.
   */
  public interface HideCallback
  {
    public void onHidden();
  }
}
