/*
 * Builds a shop card: a background panel with an icon, a title and a wrapping subtitle, overlaid
 * in a Stack with a cost button anchored bottom right. For both id and amount, the card prefers
 * the optional Backend ShopItem override over the ShopItem enum when reporting what it sells.
 * Every child is made untouchable, so input lands on the card as a whole. toggle plays the buy
 * button's press animation and logs the purchase.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Enums.ShopItem;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class PurchaseCard extends Table {

	private static final String LOG_TAG = "e1.w";

	private Label titleLabel, subtitleLabel;
	private Image icon;
	/**
	 * Holds the cost string passed to the constructor; it becomes the buy button's label and the
	 * logged price.
	 */
	private String description;
	private ShopItem productType;
	private br.com.fennenex.apalhetaperdida.Backend.ShopItem productOverride;
	private boolean useGems;
	private MenuButton buyButton;
	private Stack root;

	public PurchaseCard (String title, ShopItem product, String subtitle, Drawable cardIcon, Drawable cardBackground, String cost, boolean useGems, Drawable costIcon, AnimatedButton.AnimatedButtonStyle costStyle,br.com.fennenex.apalhetaperdida.Backend.ShopItem override) {

		this.description = cost;
		this.useGems = useGems;
		this.productType = product;
		productOverride = override;
		root = new Stack();

		add(root);
		Color build = Palette.brown, cream = Palette.caramel;

		Label.LabelStyle titleStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), build);
		titleLabel = new Label(title, titleStyle);
        titleLabel.setFontScale(FontSize.FONT_SMALL.getScale());

		Label.LabelStyle subtitleStyle = new Label.LabelStyle(FontCache.getInstance().getArialFont(), cream);
		subtitleLabel = new Label(subtitle, subtitleStyle);
        subtitleLabel.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());

		icon = new Image(cardIcon, Scaling.none);

		Table body = new Table();
		body.setBackground(cardBackground);
		body.align(Align.left);

		// A fixed 150-wide icon column, with the icon unscaled, keeps the text column at the same
		// position on every card.
		Container<Image> iconBox = new Container<Image>(icon);
		iconBox.align(Align.center);
		iconBox.width(150);

		body.add(iconBox).padLeft(35);

		Table textBox = new Table();
		subtitleLabel.setWrap(true);
		subtitleLabel.setAlignment(Align.left);

		textBox.padTop(30).padBottom(40);
		textBox.align(Align.left);
		textBox.add(titleLabel).fillX();
		textBox.row();
		textBox.add(subtitleLabel).expandX().fillX();

		body.add(textBox).padLeft(40).width(400);

		Container<Table> container = new Container<Table>(body);
		container.align(Align.left);
		container.pad(0, 20, 23, 20);
		root.add(container);

		// Gem purchases, and cards with no cost icon, get a text-only button; otherwise the cost
		// icon is placed beside the text.
		if (this.useGems || costIcon == null) 
		{
			buyButton = new MenuButton(description, costStyle, false,  SoundManager.getInstance().getButtonSound());
		} 
		else
		{
			buyButton = new MenuButton(new Image(costIcon), description, costStyle, false,  SoundManager.getInstance().getButtonSound());
		}
		buyButton.align(Align.bottomRight);
		buyButton.padRight(40);
		root.add(buyButton);

		// With the stack and all children disabled and only the card enabled, scene2d hit testing
		// skips the children and returns the card itself, so a listener attached to the card
		// receives the touches.
		buyButton.setTouchable(Touchable.disabled);
		root.setTouchable(Touchable.disabled);
		titleLabel.setTouchable(Touchable.disabled);
		subtitleLabel.setTouchable(Touchable.disabled);
		icon.setTouchable(Touchable.disabled);
		setTouchable(Touchable.enabled);
	}

	/**
	 * A non-null override wins; otherwise the enum supplies the id.
	 */
	public String getProductId()
	{
		if(productOverride != null)
		{
			return productOverride.getId();
		}
		return productType.getId();
	}
	
	public ShopItem getProductTypeValue()
	{
		return productType;
	}

	/**
	 * Same precedence as getProductId, but it reads the override's coin amount against the enum's
	 * value.
	 */
	public int getProductValue()
	{
		if(productOverride != null)
		{
			return productOverride.getCoinAmount();
		}
		return productType.getValue();
	}
	
	public boolean isUseGems()
	{
		return useGems;
	}
	
	/**
	 * Only the log message differs between gem and coin purchases, with coin purchases getting a "
	 * coins" suffix; the button animation runs either way.
	 */
	public void toggle () {
		if (useGems) {
			Gdx.app.log(LOG_TAG, " Bought " + titleLabel + " for " + description);
		} else {
			Gdx.app.log(LOG_TAG, " Bought " + titleLabel + " for " + description + " coins");
		}
		buyButton.animatePress();
	}
}
