/*
 * Asks the player whether to quit, keeping ConfirmDialog2's actions and callbacks but removing its
 * message actor and setting a localized title and yes/no button texts.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.I18NBundle;

public class QuitPopup extends ConfirmDialog2
{	
	public QuitPopup(TextureAtlas atlas, Runnable confirmAction, Runnable cancelAction, Runnable afterGoneAction)
	{
		super(atlas, confirmAction, cancelAction, afterGoneAction);
		
		I18NBundle bundle = MainGame.getInstance().getLocaleBundle();
		message.remove();
		setTitle(bundle.format("quitPopup"));
		setConfirmText(bundle.format("yes"));
		setCancelText(bundle.format("no"));
	}
}
