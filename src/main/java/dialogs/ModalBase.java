/*
 * An abstract scene2d table that wraps a board table inside a padded container within a stack. It
 * starts fully faded and scaled to 0.6, so subclasses animate it in from that state.
 */
package dialogs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public abstract class ModalBase extends Table{

   protected Table board;
   protected Runnable showAction;
   protected Runnable closeAction;
   protected Stack stack;

   public ModalBase(TextureAtlas atlas){
      // Transform must be on for the scale actions on this table to render.
      this.setTransform(true);

      Table inner = new Table();
      this.add(inner);
      stack = new Stack();

      inner.add(stack);

      this.board = new Table();
      this.board.setBackground(new NinePatchDrawable(atlas.createPatch("modal_board")));

      Container<Table> clipper = new Container<Table>(this.board);

      clipper.pad(25,25,25,25);

      stack.add(clipper);

      // Alpha 0 and scale 0.6 are the starting state; subclass show() animations fade to full
      // alpha and scale to 1.0 from here.
      this.addAction(Actions.fadeOut(0));
      this.addAction(Actions.scaleTo(0.6f,0.6f));
      this.setTouchable(Touchable.enabled);

   }

}
