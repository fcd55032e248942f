/*
 * Builds a modal panel on a libGDX Stage that offers a paid case for one instructor, with preview
 * art, localized labels, a price button and a confirm button gathered into five ActorBundles. The
 * constructor only creates the actors and hides them. show() positions the bundles, adds an
 * overlay and the bundles to the stage, and plays staggered entrance animations. hide() plays exit
 * animations and detaches the actors once the overlay has faded. Pressing the price button starts
 * a store purchase, or opens a reusable sign-in dialog when game services are not ready, and a
 * successful purchase opens a CaseOpenView whose reset callback applies the generated rewards.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.AwardItem;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Instructor;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.RewardGenerator;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.hud.CaseOpenView;
import purchase.BillingService;
import services.GameServicesListener;
import services.Analytics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;

import static br.com.fennenex.apalhetaperdida.Enums.CaseReward.SUPREME_AWARD;
import static br.com.fennenex.apalhetaperdida.Enums.FontSize.FONT_BALLOON;
import static br.com.fennenex.apalhetaperdida.Enums.FontSize.FONT_BUTTON;
import static br.com.fennenex.apalhetaperdida.Enums.FontSize.FONT_BUTTON_SMALL;
import static br.com.fennenex.apalhetaperdida.Enums.FontSize.FONT_GAME_BUTTON;
import static br.com.fennenex.apalhetaperdida.Enums.FontSize.FONT_NORMAL;
import static br.com.fennenex.apalhetaperdida.Enums.FontSize.FONT_TITLE;
import static br.com.fennenex.apalhetaperdida.Enums.TextureAsset.PREVIEWER;

public class InstructorCasePanel {

    private Label nameLabel;

    private Vector2 worldSize;
    private I18NBundle bundle;
    private TextureAtlas atlas;
    private TextureAtlas previewAtlas;
    private Container itemBoxTop;
    private Container itemBoxBottom;
    private Container caseSpot;
    private DismissListener dismissListener;
    /**
     * Shared lock for the buttons and the purchase flow: it is cleared when a purchase starts and
     * set again after a failed purchase result or when the reward view closes, and both button
     * listeners do nothing while it is false.
     */
    private boolean inputEnabled = true;
    private Container rarityRing;
    private Instructor instructor;
    private Table overlay;
    private Stage stage;
    private MenuButton purchaseButton;
	private MenuButton priceButton;
    /**
     * Built lazily by showRetryDialog and reused on later calls.
     */
    private LoginDialog retryDialog;
    private GameServicesListener signInListener;
    /**
     * True only while a sign-in started from this panel is awaited; onSignIn ignores events while
     * it is false, and hide() clears it.
     */
    private boolean signInPending;
    /**
     * Taken once from the singleton when the panel is created; the purchase path and the reward
     * path read services from it.
     */
    private MainGame game = MainGame.getInstance();

    /**
     * Each bundle is built around one anchor actor plus added actors, so show and hide can
     * position, animate and attach or detach a whole group with a single call.
     */
    private ActorBundle topGroup;
    private ActorBundle bottomGroup;
    private ActorBundle nameGroup;
    private ActorBundle purchaseGroup;
    private ActorBundle caseGroup;

    /**
     * Nothing is put on the stage here. As side effects the constructor registers the instructor
     * with MainGame and loads the previewer assets before it reads the previewer atlas.
     */
    public InstructorCasePanel(TextureAtlas atlas, Stage stage,
    		final boolean shouldShowRanking, final Instructor instructor, DismissListener dismissListener) {

        this.dismissListener = dismissListener;
    	// Holds the full world width and height, not half of them, and is stored as worldSize,
    	// which every bundle uses for positioning.
    	Vector2 center = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        this.worldSize = center;

		this.stage = stage;
        this.atlas = atlas;
		this.instructor = instructor;
        MainGame.getInstance().setInstructor(instructor);
        TextureAtlas instructorAtlas = MainGame.getInstance().getAssets().get(instructor.getInstructor().getAsset(), TextureAtlas.class);
        final Label.LabelStyle labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.nearlyOpaqueCream);

		// Loading must happen before the next line, which fetches the previewer atlas by its path
		// from the asset store.
		MainGame.getInstance().loadScreenAssets(PREVIEWER);
		previewAtlas = MainGame.getInstance().getAssets().get("images/previewer_textures.atlas", TextureAtlas.class);
		// A completed instructor gets the unlocked box art on both item boxes; otherwise both use
		// the plain box.
		String boxDrawableName = instructor.instructorCompleted() ? "item_box_unlocked" : "item_box";

		itemBoxTop = new Container<>
                (new Image (new TextureRegion(previewAtlas.findRegion(boxDrawableName))));
		// Containers are sized to the region's original, untrimmed dimensions, so the packed atlas
		// whitespace is kept in the layout.
		itemBoxTop.setSize(previewAtlas.findRegion(boxDrawableName).originalWidth, previewAtlas.findRegion(boxDrawableName).originalHeight);

		itemBoxBottom = new Container<>
                (new Image (new TextureRegion(previewAtlas.findRegion(boxDrawableName))));
		itemBoxBottom.setSize(previewAtlas.findRegion(boxDrawableName).originalWidth, previewAtlas.findRegion(boxDrawableName).originalHeight);

		caseSpot = new Container<>
                (new Image (new TextureRegion(previewAtlas.findRegion("case_spot"))));
		caseSpot.setSize(previewAtlas.findRegion("case_spot").originalWidth, previewAtlas.findRegion("case_spot").originalHeight);
		// Any change event on the case spot is forwarded as a toggle of the price button.
		caseSpot.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				priceButton.toggle();
			}
		});

		rarityRing = new Container<>
				(new Image (new TextureRegion(previewAtlas.findRegion("rarety_ring"))));
		rarityRing.setSize(previewAtlas.findRegion("rarety_ring").originalWidth, previewAtlas.findRegion("rarety_ring").originalHeight);

		Container listeningBody = new Container<Image>(new Image(instructorAtlas.findRegion("song_box_listening")));
		// Instructor art is shown at one third of its original size; a region 900 by 600 would
		// appear as 300 by 200.
		listeningBody.size(instructorAtlas.findRegion("song_box_listening").originalWidth / 3, instructorAtlas.findRegion("song_box_listening").originalHeight / 3);

		Container bodyImage = new Container<Image>(new Image(instructorAtlas.findRegion("song_box_body")));
		bodyImage.size(instructorAtlas.findRegion("song_box_body").originalWidth / 3, instructorAtlas.findRegion("song_box_body").originalHeight / 3);

		Stack stack = new Stack();
		stack.add(bodyImage);
		stack.add(listeningBody);
		Container bodyContainer = new Container<>(stack);
		// The extra 400 of width is given back through padRight(400), which pushes the art to the
		// left of a wider box; a 900 wide body region gives a 300 wide image inside a 700 wide
		// container.
		bodyContainer.setSize(instructorAtlas.findRegion("song_box_body").originalWidth / 3 + 400, instructorAtlas.findRegion("song_box_body").originalHeight / 3);
		bodyContainer.padRight(400);

		Actor diagramImage = new Image(new TextureRegion(instructorAtlas.findRegion("diagram_table")));
		diagramImage.setSize(instructorAtlas.findRegion("diagram_table").originalWidth / 3, instructorAtlas.findRegion("diagram_table").originalHeight / 3);
		Container diagramContainer = new Container<>(diagramImage);
		// Uses the same one-third scaling and 400 right padding as the body container, so the two
		// pieces of art line up in their bundles.
		diagramContainer.setSize(instructorAtlas.findRegion("diagram_table").originalWidth / 3 + 400, instructorAtlas.findRegion("diagram_table").originalHeight / 3);
		diagramContainer.padRight(400);

		Actor textSpotImage = new Image (new TextureRegion(previewAtlas.findRegion("name_spot")));
		textSpotImage.setSize(previewAtlas.findRegion("name_spot").originalWidth, previewAtlas.findRegion("name_spot").originalHeight);
		Actor textSpotContainer = new Container<Actor>(textSpotImage);
		textSpotContainer.setSize(previewAtlas.findRegion("name_spot").originalWidth, previewAtlas.findRegion("name_spot").originalHeight);

		Image supremeImage = new Image(new TextureRegion(previewAtlas.findRegion("supreme")));
		textSpotImage.setSize(previewAtlas.findRegion("supreme").originalWidth, previewAtlas.findRegion("supreme").originalHeight);
		Container supremeContainer = new Container<>(supremeImage);
		// Same widening trick with 450: the container is 450 wider than the badge and the padding
		// takes that space back on the right.
		supremeContainer.setSize(previewAtlas.findRegion("supreme").originalWidth + 450, previewAtlas.findRegion("supreme").originalHeight);
		supremeContainer.padRight(450);

    	// All label texts below are looked up in this locale bundle by key.
    	bundle = MainGame.getInstance().getLocaleBundle();

        nameLabel = new Label(instructor.getInstructorName(), labelStyle);
		nameLabel.setFontScale(FONT_TITLE.getScale());
		nameLabel.setAlignment(Align.center);

		Table diagramLabelTable = new Table();
		// Each description label sits in a 400 wide table cell with wrapping on, so long
		// translations break into lines instead of widening the panel; padLeft(250) moves the text
		// clear of the art on its left.
		Label diagramLabel = new Label(bundle.format("labelDiagram"), labelStyle);
    	diagramLabel.setFontScale(FONT_GAME_BUTTON.getScale());
		diagramLabelTable.add(diagramLabel).width(400);
		diagramLabel.setWrap(true);
		diagramLabel.setAlignment(Align.left);
		diagramLabel.pack();
		Container diagramLabelContainer = new Container<Table>(diagramLabelTable);
		diagramLabelContainer.padLeft(250);

		Table labelTable = new Table();
		Label limitLabel = new Label(bundle.format("labelBox"), labelStyle);
		limitLabel.setFontScale(FONT_GAME_BUTTON.getScale());
		labelTable.add(limitLabel).width(400);
		limitLabel.setWrap(true);
		limitLabel.setAlignment(Align.left);
		limitLabel.pack();
		Container labelContent = new Container<Table>(labelTable);
		labelContent.padLeft(250);


		Table caseLabelTable = new Table();
		Label caseLabelLabel = new Label(bundle.format("labelCaseTitle"), labelStyle);
		caseLabelLabel.setFontScale(FONT_NORMAL.getScale());
		caseLabelTable.add(caseLabelLabel).width(400);
		caseLabelLabel.setWrap(true);
		caseLabelLabel.setAlignment(Align.left);
		caseLabelLabel.pack();
		Container caseLabelContainer = new Container<Table>(caseLabelTable);
		caseLabelContainer.padLeft(250);
		// The title is lifted by padBottom(125) and the case description lowered by padTop(50), so
		// within the same bundle the two texts stack above and below each other.
		caseLabelContainer.padBottom(125);

		Table caseBoxTable = new Table();
		// Only SELINA selects the female wording key; every other instructor uses the male key,
		// and the instructor's name is passed as the format argument.
		String instructorCaseText = instructor.getInstructor().equals(Instructor2.SELINA) ?
				"labelCaseFemale" : "labelCaseMale";
		Label caseBoxLabel = new Label(MainGame.getInstance().getLocaleBundle().format(instructorCaseText, instructor.getInstructorName()), labelStyle);
		caseBoxLabel.setFontScale(FONT_BALLOON.getScale());
		caseBoxTable.add(caseBoxLabel).width(400);
		caseBoxLabel.setWrap(true);
		caseBoxLabel.setAlignment(Align.left);
		caseBoxLabel.pack();
		Container caseBoxContainer = new Container<Table>(caseBoxTable);
		caseBoxContainer.padLeft(250);
		caseBoxContainer.padTop(50);


		NinePatchDrawable backDrawable = new NinePatchDrawable(previewAtlas.createPatch("ui_back_button_full"));
		NinePatchDrawable mainDrawable = new NinePatchDrawable(previewAtlas.createPatch("ui_button_full"));
		// The back and main nine-patches are tinted separately and combined into the two layers
		// the animated button style draws.
		ButtonDrawables buttonDrawables = new ButtonDrawables(backDrawable.tint(Palette.backButtonColor), mainDrawable.tint(Palette.buttonColor));
		AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawables, Palette.backButtonColor, 6f, FontCache.getInstance().getLuckFont(), FONT_BUTTON);
		purchaseButton = new MenuButton(MainGame.getInstance().getLocaleBundle().format("maneiro"),buttonStyle, false, SoundManager.getInstance().getButtonSound());
		purchaseButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (inputEnabled) {
					hide();
				}
			}
		});

		NinePatchDrawable smallBackDrawable = new
				NinePatchDrawable(previewAtlas.createPatch("button_border_small"));
		NinePatchDrawable smallMainDrawable =
				new NinePatchDrawable(previewAtlas.createPatch("button_inside_small"));
		ButtonDrawables smallButtonDrawables =
				new ButtonDrawables(smallBackDrawable.tint(Palette.backButtonColor),
				smallMainDrawable.tint(Palette.buttonColor));
		// Small variant of the button style for the price tag, built from the border and inside
		// patches and with the extra 150f parameter.
		AnimatedButton.AnimatedButtonStyle smallButtonStyle =
				new AnimatedButton.AnimatedButtonStyle(smallButtonDrawables,
				Palette.backButtonColor, 6f, FontCache.getInstance().getLuckFont(), 150f, FONT_BUTTON_SMALL);

		String localizedPrice;
		// The price string comes from the case product in the catalog; iOS formats it with the
		// "priceUS" key and every other platform with "price".
		String productSkuPrice = MainGame.getInstance().productCatalog.getLuckCase().getPrice();
		if (Gdx.app.getType() != Application.ApplicationType.iOS)
			localizedPrice = MainGame.getInstance().getLocaleBundle().format("price", productSkuPrice);
		else
			localizedPrice = MainGame.getInstance().getLocaleBundle().format("priceUS", productSkuPrice);

		priceButton = new MenuButton(localizedPrice, smallButtonStyle, false, SoundManager.getInstance().getButtonSound());
		// The price button is padded 450 left and 200 down inside its container, which places it
		// beside the case spot within the case bundle.
		priceButton.align(Align.bottomRight);
		Container priceContainer = new Container<>(priceButton);
		priceContainer.padLeft(450);
		priceContainer.padTop(200);
		// When services are ready, input is locked and the purchase starts; otherwise the retry
		// dialog opens and input stays enabled, so the button can be pressed again.
		priceButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (inputEnabled) {
					if (game.isServicesReady()) {
						inputEnabled = false;
						purchaseInstructor(instructor);
					} else {
						showRetryDialog();
					}
				}
			}
		});

		// Completed instructors pass 200 instead of 300 here, -150 instead of -50 for the bottom
		// group and -500 instead of -550 for the purchase group, since show() leaves the case
		// group off the stage for them.
		topGroup = new ActorBundle(itemBoxTop, worldSize, 0,
				instructor.instructorCompleted() ? 200 : 300);
		topGroup.addActor(diagramContainer);
		topGroup.addActor(diagramLabelContainer);
		// Members stay invisible until the show() actions run Actions.show().
		topGroup.setAllVisible(false);

		bottomGroup = new ActorBundle(itemBoxBottom, worldSize, 0,
				instructor.instructorCompleted() ? -150 : -50);
		bottomGroup.addActor(bodyContainer);
		bottomGroup.addActor(labelContent);
		bottomGroup.setAllVisible(false);

		nameGroup = new ActorBundle(textSpotContainer, worldSize, 0, 550);
		nameGroup.addActor(nameLabel);
		nameGroup.setAllVisible(false);

		purchaseGroup = new ActorBundle(purchaseButton, worldSize, 0,
				instructor.instructorCompleted() ? -500 : -550);
		purchaseGroup.setAllVisible(false);

		caseGroup = new ActorBundle(caseSpot, worldSize, 0, - 350);
		caseGroup.addActor(rarityRing);
		caseGroup.addActor(caseLabelContainer);
		caseGroup.addActor(caseBoxContainer);
		caseGroup.addActor(supremeContainer);
		// The badge is made touchable so its capture listener receives touches.
		supremeContainer.setTouchable(Touchable.enabled);

		// Tapping the supreme badge acts like pressing the price button
		supremeContainer.addCaptureListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Stopping the event in the capture phase keeps the badge's children and its
				// parents from handling the touch.
				event.stop();
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				event.stop();
				// The tap takes effect on release: only touchUp toggles the price button.
				priceButton.toggle();
			}
		});

		caseGroup.addActor(priceContainer);
		caseGroup.setAllVisible(false);
	}

	/**
	 * Runs the store purchase only on Android and iOS; on other platforms it returns without
	 * starting a purchase and without calling the store.
	 */
	private void purchaseInstructor(final Instructor instructor) {

		if (Gdx.app.getType().equals(Application.ApplicationType.Android) || Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
			purchaseButton.setDisabled(true);
			// The SKU is read once, before scheduling, and is compared with the id the store
			// reports in the callback.
			final String sku = game.productCatalog.getLuckCase().getId();

			// The store call is deferred by 0.3 seconds through the libGDX Timer and does not run
			// inside the button handler.
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					game.getStoreManager().purchase(sku, new BillingService.PurchaseCallback() {
						@Override
						public void onResult(boolean result, String id) {
							// Success needs both a true result and a matching product id; any
							// other outcome counts as a failure.
							if (result && id.equals(sku)) {

								Analytics analytics = game.getAnalyticsTracker();
								analytics.logEvent("purchased", sku, sku, null);


								// postRunnable runs showReward on the rendering thread before the
								// next frame, where changes to stage actors belong.
								Gdx.app.postRunnable(new Runnable() {

									@Override
									public void run() {
										showReward(atlas, instructor);
									}
								});
							} else {
								// On failure input is unlocked here; on success it stays locked
								// until the reward view's onClose.
								inputEnabled = true;
							}
							// Reached on every result, so the confirm button is re-enabled whether
							// or not the purchase went through.
							purchaseButton.setDisabled(false);
						}
					});
				}
			}, 0.3f);
		}
	}

	/**
	 * Generates the SUPREME_AWARD reward list for the instructor and opens the case-opening view
	 * on the same stage; the rewards are applied later, from that view's callback.
	 */
	private void showReward(TextureAtlas uiAtlas, final Instructor instructor) {

		RewardGenerator generator = new RewardGenerator(uiAtlas, game.getAssets());
		final List<AwardItem> awards = generator.generateRewards(SUPREME_AWARD, instructor);

		new CaseOpenView(stage, awards, SUPREME_AWARD, new CaseOpenView.CaseOpenListener() {
			@Override
			public void onClose() {
				// Closing the reward view notifies the dismiss listener first, then hides this
				// panel and unlocks input.
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
				hide();
				inputEnabled = true;
			}

			@Override
			public void onReset() {
				// Rewards are written to GameContext only when the case view reports a reset, not
				// when the list is generated. Every generated item is applied once, in list order.
				for (AwardItem item : awards) {
					GameContext.getInstance().applyReward(item);
				}

				// Audio is enabled after every reward has been applied.
				GameContext.getInstance().enableAudio();
			}
		}, true);
	}


    /**
     * Order matters: the bundles are positioned, their old actions are cleared, new actions are
     * queued, and then the overlay is added before the bundles, so the bundles draw above the
     * overlay because stage children draw in the order they were added.
     */
    public void show() {
		caseGroup.updatePosition(worldSize);
		topGroup.updatePosition(worldSize);
		bottomGroup.updatePosition(worldSize);
		nameGroup.updatePosition(worldSize);
		purchaseGroup.updatePosition(worldSize);
		// Positions are recomputed and running actions cleared before each show, so show can be
		// called again after hide.
		caseGroup.clearAllActions();
		topGroup.clearAllActions();
		bottomGroup.clearAllActions();
		nameGroup.clearAllActions();
		purchaseGroup.clearAllActions();

		List<Action> caseActions = new ArrayList<Action>();
		for (int i = 0; i < caseGroup.getActors().size(); i++) {
			// Each case actor starts transparent at scale 0, waits 0.3 s, fades in while growing
			// to 1.1 over 0.3 s, pauses 0.05 s and settles to 1 in 0.1 s, finishing 0.75 s after
			// show.
			caseActions.add(new SequenceAction(Actions.sequence(Actions.fadeOut(0f), Actions.show(),
					Actions.scaleTo(0, 0), Actions.delay(0.3f),
					Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
					Actions.delay(0.05f), Actions.scaleTo(1f, 1f, 0.1f))));
		}
		caseGroup.addActions(caseActions);

		List<Action> topActions = new ArrayList<Action>();
		// The top group uses the same pop-in with a 0.1 s delay and finishes after 0.55 s; the
		// delays of 0.05, 0.1, 0.2, 0.3 and 0.4 s stagger the name, top, bottom, case and purchase
		// groups.
		for (int i = 0; i < topGroup.getActors().size(); i++) {
			topActions.add(new SequenceAction(Actions.sequence(Actions.fadeOut(0f), Actions.show(),
					Actions.scaleTo(0, 0), Actions.delay(0.1f),
					Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
					Actions.delay(0.05f), Actions.scaleTo(1f, 1f, 0.1f))));
		}
		topGroup.addActions(topActions);

		List<Action> bottomActions = new ArrayList<Action>();
		for (int i = 0; i < bottomGroup.getActors().size(); i++) {
			bottomActions.add(new SequenceAction(Actions.sequence(Actions.fadeOut(0f), Actions.show(),
					Actions.scaleTo(0, 0), Actions.delay(0.2f),
					Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
					Actions.delay(0.05f), Actions.scaleTo(1f, 1f, 0.1f))));
		}
		bottomGroup.addActions(bottomActions);

		List<Action> nameActions = new ArrayList<Action>();
		for (int i = 0; i < nameGroup.getActors().size(); i++) {
			// The name group only fades in after 0.05 s, with no scaling.
			nameActions.add(new SequenceAction(Actions.sequence(Actions.fadeOut(0f), Actions.show(),
					Actions.fadeOut(0f), Actions.delay(0.05f), Actions.fadeIn(0.3f))));
		}
		nameGroup.addActions(nameActions);

		// The confirm button appears last, fading in after a 0.4 s delay.
		purchaseGroup.addActionToAll(new SequenceAction(Actions.fadeOut(0f), Actions.show(),
				Actions.delay(0.4f), Actions.fadeIn(0.3f)));

		// A new overlay is created on each show. It fills the stage and is touchable, so taps on
		// the dimmed area do not reach actors beneath it.
		overlay = new Table();
		overlay.setFillParent(true);
		overlay.setBackground(new ColorBackground(Palette.overlayColor));
		overlay.setVisible(true);
		overlay.setTouchable(Touchable.enabled);
		stage.addActor(overlay);

		// The case offer is added to the stage only while the instructor is not completed.
		if (!instructor.instructorCompleted()) {
			caseGroup.addToStage(stage);
		}
		topGroup.addToStage(stage);
		bottomGroup.addToStage(stage);
		nameGroup.addToStage(stage);
		purchaseGroup.addToStage(stage);
    }

    /**
     * Clearing signInPending first means a sign-in that finishes after the panel closes does not
     * start a purchase.
     */
    public void hide() {
		signInPending = false;

		// The null check covers hide() being called before any show().
		if (overlay != null) {
			// Actors are removed from the stage only after the 0.3 second overlay fade ends, so
			// the exit animations below have time to play. The stage reference is kept so the
			// panel can be shown again.
			overlay.addAction(new SequenceAction
					(Actions.fadeOut(0.3f, Interpolation.exp10In), Actions.run(new Runnable() {
				@Override
				public void run() {
					caseGroup.removeFromStage();
					topGroup.removeFromStage();
					bottomGroup.removeFromStage();
					nameGroup.removeFromStage();
					overlay.remove();
				}
			})));
		}

		// Every exit animation fades the actor out and shrinks it to scale 0 at the same time over
		// 0.4 s.
		List<Action> caseActions = new ArrayList<Action>();
		for (int i = 0; i < caseGroup.getActors().size(); i++) {
			caseActions.add(new SequenceAction
					(Actions.parallel(Actions.fadeOut(0.4f), Actions.scaleTo(0, 0, 0.4f,
							Interpolation.exp10Out))));
		}
		caseGroup.addActions(caseActions);

		List<Action> topActions = new ArrayList<Action>();
		for (int i = 0; i < caseGroup.getActors().size(); i++) {
			topActions.add(new SequenceAction
					(Actions.parallel(Actions.fadeOut(0.4f), Actions.scaleTo(0, 0, 0.4f,
							Interpolation.exp10Out))));
		}
		topGroup.addActions(topActions);

		List<Action> bottomActions = new ArrayList<Action>();
		for (int i = 0; i < caseGroup.getActors().size(); i++) {
			bottomActions.add(new SequenceAction
					(Actions.parallel(Actions.fadeOut(0.4f), Actions.scaleTo(0, 0, 0.4f,
							Interpolation.exp10Out))));
		}
		bottomGroup.addActions(bottomActions);

		// The confirm button gets the same fade and shrink as the other groups.
		purchaseGroup.addActionToAll(new SequenceAction
				(Actions.parallel(Actions.fadeOut(0.4f), Actions.scaleTo(0, 0, 0.4f,
						Interpolation.exp10Out))));

		List<Action> nameActions = new ArrayList<Action>();
		for (int i = 0; i < nameGroup.getActors().size(); i++) {
			nameActions.add(new SequenceAction
					(Actions.parallel(Actions.fadeOut(0.4f), Actions.scaleTo(0, 0, 0.4f,
							Interpolation.exp10Out))));
		}
		nameGroup.addActions(nameActions);


    }

    /**
     * Called from the reward view's onClose, just before the panel hides itself.
     */
    public interface DismissListener {
		void onDismiss();
	}

	/**
	 * Ensures the dialog exists, points its continue action at this panel's purchase, centres its
	 * origin and fades it in on the stage.
	 */
	public void showRetryDialog() {
		// The dialog is built once and reused. Its sign-in listener is added once and acts only
		// while a sign-in started from this panel is pending.
		if (retryDialog == null) {
			// The first runnable starts a sign-in and the second closes the dialog.
			retryDialog = new LoginDialog(null, previewAtlas,
					new Runnable() {

						@Override
						public void run() {
							// The listener is created and registered with game services only on
							// the first sign-in attempt; later attempts reuse it and only set the
							// pending flag again.
							if (signInListener == null) {
							signInListener = new GameServicesListener() {
								@Override
								public void onSignIn() {
									// Sign-in events not started from this panel are ignored.
									if (!signInPending) {
										return;
									}
									signInPending = false;
									retryDialog.dismiss();
									retryDialog.fadeOut(0f);
									// After a sign-in started from this panel, the dialog is
									// closed and the purchase starts at once.
									purchaseInstructor(instructor);
								}

								@Override
								public void onOnlineSaveLoaded(byte[] data) {

								}

								@Override
								public void onSignInFailed() {
									// A failed sign-in only closes the dialog; no purchase is
									// tried.
									signInPending = false;
									retryDialog.dismiss();
									retryDialog.fadeOut(0f);
								}

								@Override
								public void onSignOut() {

								}
							};
							MainGame.getInstance().getGameServices().addListener(signInListener);
							}
							signInPending = true;

							// The dialog is shown before signIn() is called, so it is already on
							// screen when the sign-in callbacks arrive.
							retryDialog.show(stage);
							MainGame.getInstance().getGameServices().signIn();
						}
					},
					new Runnable() {
						@Override
						public void run() {
							retryDialog.dismiss();
							retryDialog.fadeOut(0f);
						}
					});
			retryDialog.setFillParent(true);
			retryDialog.setVisible(false);
		}
		// The continue action is replaced on every call, so it always buys this panel's
		// instructor.
		retryDialog.setContinueAction(new Runnable() {
			@Override
			public void run() {
				purchaseInstructor(instructor);
			}
		});
		// The origin is set to the stage centre so that transforms of the full-screen dialog are
		// centred on the screen.
		retryDialog.setOrigin(stage.getWidth() / 2f, stage.getHeight() / 2f);
		stage.addActor(retryDialog);
		retryDialog.fadeIn(0f);
	}
}
