/*
 * Builds a modal promotional popup that sells infinite energy as a one-time store purchase, using
 * atlas regions grouped into six ActorBundle groups placed against the world size. The constructor
 * only creates these actors, hidden. show() places them, gives each a staggered fade-and-scale
 * entrance and adds them above a dimming overlay; hide() plays them out and tears everything down
 * when the overlay fade ends. A buy tap closes the popup if energy is already infinite, opens a
 * sign-in dialog if services aren't ready, or starts a purchase whose success plays a reward
 * animation that grants the energy and then hides. The purchasing flag, shared by all these
 * callbacks, blocks repeat buys and closing while a purchase or reward runs.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.ShopItem;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.hud.ArcTitle;
import app.hud.SpinningTriangles;

import services.GameServicesListener;
import purchase.BillingService;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;

public class IntensivePromoPopup
{
	private TextureAtlas atlas;
	private SpinningTriangles rewardEffect;
	private Stage stage;
	private Table overlayTable;
	private I18NBundle bundle;
	private ActorBundle titleWidget, priceWidget, boxWidget, closeWidget, bannerWidget, buyWidget;
	private MenuButton buyButton, closeButton;
	private MainGame game;
	private LoginDialog waitPopup;
	private Vector2 screenSize;
	/**
	 * Set true when a purchase starts or the reward animation begins, and cleared by a failed
	 * purchase or by the end of hide()'s overlay fade; while true, both button listeners ignore
	 * taps.
	 */
	private boolean purchasing = false;
	
	public IntensivePromoPopup(TextureAtlas atlas, Stage s, boolean shown) 
	{
		game = MainGame.getInstance();
		// The world size is read once here, and show() positions every bundle from this snapshot
		// rather than from the viewport at show time.
		screenSize = new Vector2(s.getViewport().getWorldWidth(), s.getViewport().getWorldHeight());
		
		stage = s;
		this.atlas = atlas;
		bundle = MainGame.getInstance().getLocaleBundle();
		Label.LabelStyle style = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown),
					coralStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.coral),
					crimsonStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.rust);
		
		MainGame.getInstance().loadScreenAssets(TextureAsset.PREVIEWER);
		// The box region's original width is reused as the cell width for both text labels, so
		// title and description wrap inside the box.
		int width = atlas.findRegion("bundle_box").originalWidth, height = atlas.findRegion("bundle_box").originalHeight;
		Container<?> box = new Container<Image>(new Image(new TextureRegion(atlas.findRegion("bundle_box")))), 
				   sale = new Container<Image>(new Image(new TextureRegion(atlas.findRegion("intensivo_supremo_sale")))),
				   priceTag = new Container<Image>(new Image(new TextureRegion(atlas.findRegion("price_tag")))),
				   priceCut = new Container<Image>(new Image(new TextureRegion(atlas.findRegion("price_cut"))));
		
		box.setSize(width, height);
		sale.setSize(atlas.findRegion("intensivo_supremo_sale").originalWidth, atlas.findRegion("intensivo_supremo_sale").originalHeight);
		priceTag.setSize(atlas.findRegion("price_tag").originalWidth, atlas.findRegion("price_tag").originalHeight);
		// The strike image is sized 200 wider and 125 shorter, then padded left 200 and up 125;
		// the cut-price label uses the same offsets so it sits on this image.
		priceCut.setSize(atlas.findRegion("price_cut").originalWidth + 200, atlas.findRegion("price_cut").originalHeight - 125);
		priceCut.padLeft(200);
		priceCut.padTop(-125);
		
		Actor title = new ArcTitle(bundle.get("promotional"), atlas.findRegion("banner"), FontSize.FONT_TITLE);
		title.setWidth(atlas.findRegion("banner").originalWidth);
		
		Table labelTable = new Table();
		Label l = new Label(bundle.get("hiperIntensiveSupplementTitle"), coralStyle);
		l.setFontScale(FontSize.FONT_GAME_BUTTON.getScale());
		labelTable.add(l).width(width);
		l.setAlignment(Align.center);
		l.setWrap(true);
		// With wrapping on and a fixed cell width, the label breaks lines to fit the box, and pack
		// recomputes its size after the scale and wrap changes.
		l.pack();
		Container<Table> container = new Container<Table>(labelTable);
		
		Table descLabelTable = new Table();
		Label l2 = new Label(bundle.get("hiperIntensiveSupplementDescription").toUpperCase(), style);
		l2.setFontScale(FontSize.FONT_NORMAL.getScale());
		descLabelTable.add(l2).width(width);
		l2.setAlignment(Align.center);
		l2.setWrap(true);
		l2.pack();
		Container<Table> desc = new Container<Table>(descLabelTable);
		// The description goes into the same bundle as the title, and this top pad of 175 moves it
		// below the title text.
		desc.padTop(175);
		
		
		String price;
		String priceCut2;
		ShopItem item = game.productCatalog.getHiperEnergy();
		// iOS formats both amounts with the "priceUS" key and every other platform with "price".
		// The catalog price is the live one, and the fixed "29,99" string is the comparison amount
		// drawn in crimson over the price_cut image.
		if(Gdx.app.getType() != Application.ApplicationType.iOS)
		{
			price = bundle.format("price", item.getPrice());
			priceCut2 = game.getLocaleBundle().format("price", "29,99");
		}
		
		else
		{
			price = bundle.format("priceUS", item.getPrice());
			priceCut2 = game.getLocaleBundle().format("priceUS", "29,99");
		}
		
		Label labelCutPrice = new Label(priceCut2, crimsonStyle);
		labelCutPrice.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
		Container<Label> containerPriceCut = new Container<Label>(labelCutPrice);
		containerPriceCut.padTop(-125);
		containerPriceCut.padLeft(200);
		
		Label label = new Label(price, coralStyle);
		label.setFontScale(FontSize.FONT_GAME_BUTTON.getScale());
		Container<Label> container2 = new Container<Label>(label);
		// Pads shift the live price right and slightly up, onto the price tag image in the same
		// bundle.
		container2.padTop(-25);
		container2.padLeft(275);
		
		ButtonDrawables drawables = new ButtonDrawables(new NinePatchDrawable(atlas.createPatch("ui_back_button_full")).tint(Palette.crimson),
				new NinePatchDrawable(atlas.createPatch("ui_button_full")).tint(Palette.coral));
		
		AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(drawables,
												Palette.crimson, 6f, 
												FontCache.getInstance().getLuckFont(), FontSize.FONT_TITLE);
		
		buyButton = new MenuButton(MainGame.getInstance().getLocaleBundle().format("buy"), buttonStyle, false, SoundManager.getInstance().getButtonSound());
		buyButton.addListener(new ChangeListener()
		{

			@Override
			public void changed(ChangeEvent event, Actor actor)
			{	
				// Tap handling in order: ignored while purchasing; if energy is already infinite,
				// the popup just closes; if services aren't ready, the sign-in dialog opens;
				// otherwise the purchase starts.
				if(!purchasing)
				{
					if(!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive())
					{
						if(game.isServicesReady())
						{
							// The flag and both buttons are locked before startPurchase, so taps
							// during its 0.3 second delay and the store flow do nothing.
							purchasing = true;
							buyButton.setDisabled(true);
							closeButton.setDisabled(true);
							startPurchase();
						}
						
						else
							showWaitPopup();
					}
					
					else
						hide();
				}
			}
		});
		
		TextureRegionDrawable closeButtonImage = new TextureRegionDrawable(atlas.findRegion("bt_close"));
		AnimatedButton.AnimatedButtonStyle style3 = new AnimatedButton.AnimatedButtonStyle(closeButtonImage);
		closeButton = new MenuButton(style3, false, SoundManager.getInstance().getCloseSound());
		Container<MenuButton> closeButtonHolder = new Container<MenuButton>(closeButton);
		closeButtonHolder.setSize(atlas.findRegion("bt_close").originalWidth, atlas.findRegion("bt_close").originalHeight);
		// The listener is on the holder, not the button; the button's change event bubbles up to
		// it, and it is ignored while a purchase or reward is running.
		closeButtonHolder.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{	
				if(!purchasing)
					hide();
			}
		});
		
		// The two numbers are offsets given with the world size; every bundle starts invisible,
		// and show() makes it visible with Actions.show() inside its entrance sequence.
		boxWidget = new ActorBundle(box, screenSize, 0, 0);
		boxWidget.setAllVisible(false);
		bannerWidget = new ActorBundle(title, screenSize, 0, 300);
		bannerWidget.setAllVisible(false);
		closeWidget = new ActorBundle(closeButtonHolder, screenSize, 325, 425);
		closeWidget.setAllVisible(false);
		titleWidget = new ActorBundle(container, screenSize, 0, 125);
		titleWidget.addActor(desc);
		titleWidget.setAllVisible(false);
		priceWidget = new ActorBundle(priceTag, screenSize, 0, -200); 
		priceWidget.addActor(sale);	
		priceWidget.addActor(containerPriceCut);
		priceWidget.addActor(container2);
		priceWidget.addActor(priceCut);
		priceWidget.setAllVisible(false);
		buyWidget = new ActorBundle(buyButton, screenSize, 0, -425);
		buyWidget.setAllVisible(false);
	}
	
	// Shows the purchased item rising to the screen center, then grants the reward and closes the popup
	private void showRewardAnimation(TextureAtlas atlas)
	{
		// stage becomes null once hide() finishes, so a reward that arrives after the popup is
		// torn down does nothing.
		if(stage != null)
		{
			// Set again here so the buttons stay inert during the animation; hide() at its end
			// clears it.
			purchasing = true;
			Image img = new Image(atlas.findRegion("intensivo_supremo"));
			Container<Image> imgContainer = new Container<Image>(img);
			
			final float width = stage.getViewport().getWorldWidth(), height = stage.getViewport().getWorldHeight();
			
			Gdx.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					
					// Any earlier effect is removed and its renderer disposed before a new one is
					// made, so repeated rewards don't stack effects.
					if(rewardEffect != null)
					{
						rewardEffect.remove();
						rewardEffect.disposeRenderer();
					}
					rewardEffect = new SpinningTriangles(width / 2f, height / 2f, Palette.mostlyCream);
					rewardEffect.setVisible(false);
					stage.addActor(rewardEffect);
					// The effect is added fully transparent, so the fadeIn(0.5f) run inside the
					// image sequence is what reveals it.
					rewardEffect.fadeOut(0);
					rewardEffect.setVisible(true);
					
					imgContainer.setSize(186, 191);
					imgContainer.background(new TextureRegionDrawable(atlas.findRegion("prize-holder")));
					// Trace on a 1080x1920 world: the 186x191 holder starts invisible at x = 540 -
					// 93 = 447, y = 0. It rises 960 - 95 = 865 over 0.6s while fading in and
					// growing to 1.1, snaps back to 1.0, and holds 1s. The effect then fades, and
					// the image flies up another 960 while fading out before the grant runs.
					imgContainer.addAction(Actions.sequence(Actions.fadeOut(0),
														    Actions.moveTo(width / 2f - 186 / 2, 0),
														    Actions.run(new Runnable() {
																		
																		@Override
																		public void run() {
																			
																			if(rewardEffect != null)
																				rewardEffect.fadeIn(0.5f);
																			
																		}
																	}),
														    Actions.parallel(Actions.fadeIn(0.2f),
														    		Actions.moveBy(0, height / 2f - 190 / 2, 0.6f, Interpolation.exp10Out), 
														    		Actions.scaleTo(1.1f, 1.1f, 0.6f)),
														    Actions.scaleTo(1.0f, 1.0f, 0.02f),
														    Actions.delay(1),
														    Actions.run(new Runnable() {
																					
																@Override
																public void run() {
																					
																	if(rewardEffect != null)
																		rewardEffect.fadeOut(0.1f);
																	
																}
															}),
														    Actions.parallel(Actions.fadeOut(0.6f),
														    		Actions.moveBy(0, height / 2f, 0.4f, Interpolation.exp10)),
														    Actions.run(new Runnable() { 
																   
																   @Override
																   public void run()
																   {  
																	   // The energy is granted and audio enabled only when
																	   // the whole animation has run, and then the popup
																	   // closes.
																	   GameContext.getInstance().grantInfiniteEnergy();
																	   GameContext.getInstance().enableAudio();
																	   hide();
																   }
															})));
					
					stage.addActor(imgContainer);
				}
			});
		}
	}

	private void startPurchase()
	{
		// Purchases are started only on Android and iOS.
		if (Gdx.app.getType().equals(Application.ApplicationType.Android)
				|| Gdx.app.getType().equals(Application.ApplicationType.iOS))
		{
			final String itemId = game.productCatalog.getHiperEnergy().getId();
			// The store call runs 0.3 seconds after the tap.
			Timer.schedule(new Timer.Task()
			{
				@Override
				public void run()
				{
					game.getStoreManager().purchase(itemId,
							new BillingService.PurchaseCallback()
							{
								@Override
								public void onResult(boolean success, String productId)
								{
									// Only a success for the same product id counts as bought. Any
									// other result closes the popup, re-enables both buttons and
									// clears the flag so the player can try again.
									if (success
											&& productId
													.equals(itemId))
									{
										// The analytics event is logged as soon as the purchase
										// succeeds, before the reward animation plays.
										game.getAnalyticsTracker()
										.logEvent("purchased",
												itemId,
												itemId,
												null);

										// The animation is posted to the render thread because it
										// adds actors to the stage, and this callback's thread is
										// set by the billing service.
										Gdx.app.postRunnable(new Runnable()
										{
											@Override
											public void run()
											{
												showRewardAnimation(atlas);
											}
										});
									}
									
									else
									{
										hide();
										buyButton.setDisabled(false);
										closeButton.setDisabled(false);
										purchasing = false;
									}
									
									// On iOS the transaction is finished for both successful and
									// failed results.
									if (Gdx.app.getType() == Application.ApplicationType.iOS)
										game.getStoreManager()
												.finishTransaction();
								}
							});
				}
			}, 0.3f);
		}
	}
	
	public void show()
	{
		// Bundles are re-placed from the constructor's world-size snapshot each time the popup
		// opens.
		priceWidget.updatePosition(screenSize);
		closeWidget.updatePosition(screenSize);
		titleWidget.updatePosition(screenSize);
		bannerWidget.updatePosition(screenSize);
		buyWidget.updatePosition(screenSize);
		boxWidget.updatePosition(screenSize);
		
		// Leftover actions, such as a hide animation still running, are cleared first so they
		// don't compete with the entrance.
		priceWidget.clearAllActions();
		closeWidget.clearAllActions();
		titleWidget.clearAllActions();
		bannerWidget.clearAllActions();
		buyWidget.clearAllActions();
		boxWidget.clearAllActions();
		
		List<Action> actionList = new ArrayList<>();
		// Entrance order comes from the start delays: banner and box at 0.05s, close at 0.1s,
		// title at 0.2s, price at 0.3s, buy at 0.4s.
		for(int i = 0; i < priceWidget.getActors().size(); ++i)
		{
			// Each actor turns transparent and visible at scale 0, waits, then fades in while
			// growing to 1.1 over 0.3s, pauses 0.05s and settles to 1 in 0.1s. For the price group
			// that ends 0.3 + 0.3 + 0.05 + 0.1 = 0.75s after show().
			actionList.add(new SequenceAction(Actions.sequence(Actions.fadeOut(0),
																Actions.show(),
					 										   Actions.scaleTo(0, 0),
					 										   Actions.delay(0.3f),
					 										   Actions.parallel(Actions.fadeIn(0.3f),
					 												   			Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
					 										   Actions.delay(0.05f),
					 										   Actions.scaleTo(1, 1, 0.1f))));
		}	
		priceWidget.addActions(actionList);
		
		actionList = new ArrayList<Action>();
		for(int i = 0; i < closeWidget.getActors().size(); ++i)
		{
			actionList.add(new SequenceAction(Actions.sequence(Actions.fadeOut(0),
																Actions.show(),
					 										   Actions.scaleTo(0, 0),
					 										   Actions.delay(0.1f),
					 										   Actions.parallel(Actions.fadeIn(0.3f),
					 												   			Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
					 										   Actions.delay(0.05f),
					 										   Actions.scaleTo(1, 1, 0.1f))));
		}	
		closeWidget.addActions(actionList);
		
		actionList = new ArrayList<Action>();
		for(int i = 0; i < titleWidget.getActors().size(); ++i)
			actionList.add(new SequenceAction(Actions.sequence(Actions.fadeOut(0),
																Actions.show(),
					 										   Actions.scaleTo(0, 0),
					 										   Actions.delay(0.2f),
					 										   Actions.parallel(Actions.fadeIn(0.3f),
					 												   			Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
					 										   Actions.delay(0.05f),
					 										   Actions.scaleTo(1, 1, 0.1f))));
		titleWidget.addActions(actionList);
		
		actionList = new ArrayList<Action>();
		for(int i = 0; i < bannerWidget.getActors().size(); ++i)
			actionList.add(new SequenceAction(Actions.sequence(Actions.fadeOut(0),
																Actions.show(),
					 										   Actions.fadeOut(0),
					 										   Actions.delay(0.05f),
					 										   Actions.fadeIn(0.3f))));
		bannerWidget.addActions(actionList);
		
		buyWidget.addActionToAll(new SequenceAction(Actions.fadeOut(0f),
				 									 Actions.show(),
				 									 Actions.delay(0.4f),
				 									 Actions.fadeIn(0.3f)));
		
		boxWidget.addActionToAll(new SequenceAction(Actions.sequence(Actions.fadeOut(0f),
     													 Actions.show(),
     													 Actions.fadeOut(0),
     													 Actions.delay(0.05f),
     													 Actions.fadeIn(0.3f))));
		
		// A new full-screen overlay is made on each show. Being touchable, it catches taps on the
		// dimmed area so they don't reach actors beneath it.
		overlayTable = new Table();
		overlayTable.setFillParent(true);
		overlayTable.setBackground(new ColorBackground(Palette.smokeBlack));
		overlayTable.setVisible(true);
		overlayTable.setTouchable(Touchable.enabled);
		// The overlay is added before the bundles because the stage draws in insertion order,
		// which keeps the popup above the dim layer.
		stage.addActor(overlayTable);
		
		boxWidget.addToStage(stage);
		closeWidget.addToStage(stage);
		bannerWidget.addToStage(stage);
		titleWidget.addToStage(stage);
		priceWidget.addToStage(stage);
		buyWidget.addToStage(stage);
	}
	
	public void hide()
	{
		// When the overlay's 0.3s fade ends, the teardown removes the bundles and overlay, resets
		// the flag and buttons, and nulls stage so later reward calls do nothing. If show() never
		// ran, only the bundle exit actions below are added.
		if(overlayTable != null)
			overlayTable.addAction(new SequenceAction(Actions.fadeOut(0.3f, Interpolation.exp10In),
					  Actions.run(new Runnable() {
					   
					   @Override
					   public void run()
					   {   
						   priceWidget.removeFromStage();
						   closeWidget.removeFromStage();
						   titleWidget.removeFromStage();
						   bannerWidget.removeFromStage();	   
						   boxWidget.removeFromStage();
						   overlayTable.remove();
						   purchasing = false;
						   buyButton.setDisabled(false);
						   closeButton.setDisabled(false);
						   stage = null;
					   }
					  })));
		
		List<Action> actions = new ArrayList<Action>();
		for(int i = 0; i < priceWidget.getActors().size(); ++i)
			actions.add(new SequenceAction(Actions.parallel(Actions.fadeOut(0.4f),
					   											   Actions.scaleTo(0, 0, 0.4f, Interpolation.exp10Out))));
		priceWidget.addActions(actions);
		
		actions = new ArrayList<Action>();
		for(int i = 0; i < priceWidget.getActors().size(); ++i)
			actions.add(new SequenceAction(Actions.parallel(Actions.fadeOut(0.4f),
					   											   Actions.scaleTo(0, 0, 0.4f, Interpolation.exp10Out))));
		closeWidget.addActions(actions);
		
		actions = new ArrayList<Action>();
		for(int i = 0; i < priceWidget.getActors().size(); ++i)
			actions.add(new SequenceAction(Actions.parallel(Actions.fadeOut(0.4f),
					   											   Actions.scaleTo(0, 0, 0.4f, Interpolation.exp10Out))));
		titleWidget.addActions(actions);
		
		buyWidget.addActionToAll(new SequenceAction(Actions.parallel(Actions.fadeOut(0.4f),
																	 Actions.scaleTo(0, 0, 0.4f, Interpolation.exp10Out))));
		
		actions = new ArrayList<Action>();
		for(int i = 0; i < bannerWidget.getActors().size(); ++i)
			actions.add(new SequenceAction(Actions.parallel(Actions.fadeOut(0.4f),
					   											   Actions.scaleTo(0, 0, 0.4f, Interpolation.exp10Out))));
		bannerWidget.addActions(actions);
		
		boxWidget.addActionToAll(new SequenceAction(Actions.parallel(Actions.fadeOut(0.4f),
				   Actions.scaleTo(0, 0, 0.4f, Interpolation.exp10Out))));
	}
	
	// Asks the player to sign in to the game services before the purchase can start
	public void showWaitPopup()
	{	
		// The sign-in dialog is built once and reused; later calls only re-center it, replace its
		// continue action and add it to the stage again.
		if(waitPopup == null)
		{
			waitPopup = new LoginDialog(null, atlas, new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 // The first runnable registers a services listener, shows the dialog and
					 // calls signIn(); the second only dismisses and hides the dialog.
					 game.getGameServices().addListener(new GameServicesListener()
					 {
						 
						 @Override
						 public void onSignOut()
						 {
						 }
						 
						 @Override
						 public void onSignIn()
						 {
							 // After sign-in the dialog closes, and the energy check decides
							 // whether the popup simply closes or the purchase starts.
							 waitPopup.dismiss();
							 waitPopup.fadeOut(0);
							 if(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive())
								 hide();
							 else
								 startPurchase();
						 }

						@Override
						public void onOnlineSaveLoaded(byte[] data)
						{
							
						}

						@Override
						public void onSignInFailed()
						{
							waitPopup.dismiss();
							waitPopup.fadeOut(0);
						}
					 });
					 waitPopup.show(stage);
					 game.getGameServices().signIn();
				 }
			 }, new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 waitPopup.dismiss();
					 waitPopup.fadeOut(0);
				 }
			 });
			waitPopup.setFillParent(true);
			waitPopup.setVisible(false);
		}
		
		// The origin is set to the stage center so the dialog's fade and scale effects pivot on
		// the middle of the screen.
		waitPopup.setOrigin(stage.getWidth() / 2f, stage.getHeight() / 2f);
		
		// This continue action is replaced on every call and uses the same check as a completed
		// sign-in.
		waitPopup.setContinueAction(new Runnable() {
			
			@Override
			public void run()
			{
				if(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive())
					 hide();
				 else
					 startPurchase();
			}
		});
		
		// The dialog is added after the popup's actors, so it draws above them.
		stage.addActor(waitPopup);
		waitPopup.fadeIn(0);
	}
}
