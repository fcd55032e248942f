/*
 * Runs the game as a libGDX application singleton: initInstance builds it from the platform
 * callbacks, and create, render, pause, resume and dispose follow the usual lifecycle. Navigation
 * uses three slots, currentScreen2, previousScreen and stashedScreen. The show methods either push
 * a new screen through these slots or swap back to the previous screen when it already has the
 * wanted mode. render then applies currentScreen2 to the base game and releases the stashed
 * screen. One lazily built AssetManager holds screen, instructor and locale assets, each loaded
 * synchronously, while a second manager serves only the loading screen. An ad request records a
 * pending reward that grantPendingReward later pays out, and the cached dialogs are reused until
 * setLanguage drops them.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.BaseGame;
import br.com.fennenex.apalhetaperdida.Backend.BoosterSet;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.ChordList;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameSession;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Instructor;
import br.com.fennenex.apalhetaperdida.Backend.LevelSession;
import br.com.fennenex.apalhetaperdida.Backend.LoadingSpinner;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.TimeManager;
import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;
import br.com.fennenex.apalhetaperdida.Enums.Language;
import br.com.fennenex.apalhetaperdida.Enums.Reward;
import br.com.fennenex.apalhetaperdida.Enums.ShopItem;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import billing.Billing;
import purchase.BillingService;
import purchase.GooglePlayPurchaseSetup;
import app.core.LevelCompletedScreen;
import app.core.LoadingScreen;
import app.core.PracticeCompletedScreen;
import dialogs.EnergyBalloon;
import dialogs.GameOverScreen;
import dialogs.GoldPopup;
import dialogs.PracticeRewardPanel;
import dialogs.TimePopup;
import app.drawable.ColorBackground;
import app.game.identify.BuildChordScreen;
import app.game.identify.ChordSelectScreen;
import app.game.identify.IdentifyChordScreen;
import app.game.identify.ListenChordScreen;
import services.Analytics;
import services.Notifier;
import services.PlatformServices;
import services.ReviewService;
import services.SaveStore;
import services.TimeSource;
import services.VideoAds;
import app.config.ChordQuestion;
import app.config.LevelConfigIO;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;
import com.alrorel.libgdx.GdxFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance returns null until initInstance has run, so every static access depends on the
 * platform launcher calling initInstance first.
 */
public class MainGame extends BaseGame {
	/**
	 * Design size of 768 by 1280, an aspect ratio of 0.6. create overwrites one of the two to
	 * match the device, so these are only the values before create runs.
	 */
	private static int baseWidth = 768;
	private static int baseHeight = 1280;	
	private static MainGame instance;
	private LoadingScreen initialScreen;
	/**
	 * currentScreen2 is the screen wanted next and previousScreen the one it replaced.
	 * stashedScreen is the one pushed out of previousScreen, which render disposes or re-enters
	 * once the change is applied.
	 */
	private BaseScreen currentScreen2;
	private BaseScreen previousScreen;
	private BaseScreen stashedScreen;
	/**
	 * overlayPopup wraps overlayTable, and both are rebuilt on each showOverlay call.
	 */
	private LoadingSpinner overlayPopup;
	private Table overlayTable;
	private Instructor currentInstructor;
	/**
	 * The three popups and the game-over screen are cached so that pauseScreens, hideDialogs and
	 * grantPendingReward can reach whichever one is on screen.
	 */
	private TimePopup tutorialDialog;
	private GoldPopup secondaryDialog;
	private EnergyBalloon rewardDialog;
	private GameOverScreen fullscreenDialog;
	public BoosterSet productCatalog;
	public static int OPTION_A = 2;
	public static int OPTION_B = 3;
	public static int OPTION_C = 7;
	private Application.ApplicationType platformType;
	private boolean featureEnabled = false;
	private boolean allLevelsEnabled = false;
	/**
	 * Set while the showFloatingLabel animation runs. Further calls are ignored until it ends.
	 */
	private boolean animating = false;
	/**
	 * assets holds background, screen, instructor and locale assets and is built on the first
	 * getAssets call. loadingAssets holds only the loading screen's files and is built in create.
	 */
	private AssetManager assets;
	private AssetManager loadingAssets;
	private boolean hardMode = false;
	private int sessionCounter = 0;
	private LevelConfigIO worldData;
	/**
	 * Set by resetTimer from the game clock's seconds, or by setRemainingSeconds.
	 */
	private long remainingSeconds = 0;
	/**
	 * The reward chosen when an ad is requested; grantPendingReward pays it out.
	 */
	private Reward pendingReward;
	private Language currentLanguage;
	private I18NBundle localeBundle;
	private int interstitialCount = 0;
	/**
	 * Game-clock milliseconds taken when a daily-coin video starts. They are stored in the player
	 * data when that reward is granted on the store screen.
	 */
	private long dailyRewardTime = 0;
	private PlatformServices gameServices;
	private Analytics analyticsTracker;
	private ReviewService reviewService;
	private StatusProvider networkState;
	private VideoAds videoAds;
	private Notifier notifier;
	public boolean initialized = false;
	
	private Billing billing;
	private TimeManager profileManager;
	private AdsHandler adsController;
	private LanguageProvider languageProvider;
	private BillingService storeManager;

	/**
	 * Answers device audio-state queries; isNetworkAvailable combines shouldMute with
	 * isHeadsetConnected.
	 */
	public interface StatusProvider {
		float getVolume();
		boolean isHeadsetConnected();
		boolean shouldMute();
	}
	
	public interface LanguageProvider {
		String getDeviceLanguage();
	}
	
	/**
	 * Platform ad operations. The constructor preloads through it, showRewardedAd passes its
	 * runnable to checkConsent, and pauseScreens reloads an interstitial after a completed screen
	 * acts.
	 */
	public interface AdsHandler {
		void preloadRewardedVideo(String id);
		void loadInterstitial();
		void showRewardedVideo();
		void checkConsent(Runnable callback);
		void showInterstitial();
	}

	public MainGame(ApplicationType platformType, PlatformServices gameServices, ReviewService reviewService, TimeSource gameLoader, AdsHandler adsController, 
			SaveStore saveLoader, StatusProvider networkStatus, LanguageProvider i18nTranslator, Analytics analyticTracking, Billing billingRequester, 
			VideoAds platformAds, Notifier configurableAlarmManager, boolean featureEnabled, BoosterSet shopCatalog) {
		// Without a supplied catalog, a default one is built from the enum shop items. The backend
		// ShopItem is written with its full package because an enum with the same simple name is
		// imported. Each entry carries an id, the cash price as text, and a value.
		if (shopCatalog == null) {
			productCatalog = new BoosterSet();
			ShopItem coinJar = ShopItem.COIN_JAR;
			productCatalog.setJar(new br.com.fennenex.apalhetaperdida.Backend.ShopItem(coinJar.getId(), String.valueOf(coinJar.getRealCash()), coinJar.getValue()));
			ShopItem coinPig = ShopItem.COIN_PIG;
			productCatalog.setPig(new br.com.fennenex.apalhetaperdida.Backend.ShopItem(coinPig.getId(), String.valueOf(coinPig.getRealCash()), coinPig.getValue()));
			ShopItem caseSupreme = ShopItem.CASE_SUPREME;
			productCatalog.setLuckCase(new br.com.fennenex.apalhetaperdida.Backend.ShopItem(caseSupreme.getId(), String.valueOf(caseSupreme.getRealCash()), caseSupreme.getValue()));
			ShopItem hiperEnergy = ShopItem.HIPER_ENERGY;
			productCatalog.setHiperEnergy(new br.com.fennenex.apalhetaperdida.Backend.ShopItem(hiperEnergy.getId(), String.valueOf(hiperEnergy.getRealCash()), hiperEnergy.getValue()));
			// iOS gets its own safe-box entry, and every other platform uses the common one.
			if (platformType.equals(ApplicationType.iOS)) {
				ShopItem safeBox = ShopItem.COIN_SAFE_BOX_IOS;
				productCatalog.setSafeBox(new br.com.fennenex.apalhetaperdida.Backend.ShopItem(safeBox.getId(), String.valueOf(safeBox.getRealCash()), safeBox.getValue()));
			} else {
				ShopItem safeBox = ShopItem.COIN_SAFE_BOX;
				productCatalog.setSafeBox(new br.com.fennenex.apalhetaperdida.Backend.ShopItem(safeBox.getId(), String.valueOf(safeBox.getRealCash()), safeBox.getValue()));
			}
		}	else {
			this.productCatalog = shopCatalog;
		}
		this.platformType = platformType;
		this.gameServices = gameServices;
		this.analyticsTracker = analyticTracking;
		this.reviewService = reviewService;
		this.networkState = networkStatus;
		this.videoAds = platformAds;
		this.notifier = configurableAlarmManager;
		this.featureEnabled = featureEnabled;
		this.billing = billingRequester;
		// The shared TimeManager is initialized with the platform time source here, before render
		// first calls flushProfile on it.
		this.profileManager = TimeManager.getInstance();
		this.profileManager.initialize(gameLoader);
		this.adsController = adsController;
		this.languageProvider = i18nTranslator;
		// The store manager is built from the final catalog, whether default or supplied.
		this.storeManager = new BillingService(productCatalog);
		// The rewarded video of each platform's default unit and an interstitial are preloaded.
		// Only iOS passes the billing to the store manager here.
		if (this.platformType.equals(ApplicationType.Android)) {	
			String id = AdUnit.REWARDED_VIDEO_DEFAULT.getIdAndroid();
			adsController.preloadRewardedVideo(id);
			adsController.loadInterstitial();
		} else if (this.platformType.equals(ApplicationType.iOS)) {
			String id = AdUnit.REWARDED_VIDEO_DEFAULT.getIdIos();
			storeManager.setStore(billingRequester);
			adsController.preloadRewardedVideo(id);
			adsController.loadInterstitial();
		}
	}

	public static MainGame getInstance() {
		return instance;
	}

	/**
	 * Called at the start of every frame from render.
	 */
	private void flushProfile() {
		profileManager.update();
	}

	public static int getBaseHeight() {
		return baseHeight;
	}

	public static int getBaseWidth() {
		return baseWidth;
	}

	/**
	 * The texture path serves as the loaded marker. When it is loaded, both the atlas and the
	 * texture are unloaded, atlas first. Nothing happens if assets has not been built yet.
	 */
	public void unloadScreenAssets(TextureAsset mode) {		
		if (assets != null && assets.isLoaded(mode.getAssetPath())) {
			assets.unload(mode.getAssetAtlas());			
			assets.unload(mode.getAssetPath());
		}
	}

	/**
	 * Each call builds a new game-over screen and replaces the cached one that pauseScreens,
	 * hideDialogs and grantPendingReward use.
	 */
	public GameOverScreen createFullscreenDialog(Stage gameStage, GameOverScreen.ResultListener callback) {
		fullscreenDialog = new GameOverScreen(gameStage, callback);
		return fullscreenDialog;
	}

	/**
	 * Opens the store with no section selected.
	 */
	public void pushLoadingScreen(Runnable transition) {
		pushScreenWithListener(transition, null);
	}

	/**
	 * If the previous screen is the store, it is swapped back in with its intro flagged to replay
	 * and, when a section is given, opened on that section; the transition argument is then
	 * unused. Otherwise a new store is pushed, and the old previous screen goes to stashedScreen
	 * for render to release. previousScreen must be set before this is called.
	 */
	public void pushScreenWithListener(Runnable transition, StoreScreen.StoreSection listener) {		
		if (previousScreen.getMode().equals(TextureAsset.STORESCREEN)) {
			BaseScreen tempScreen = currentScreen2;			
			((StoreScreen) previousScreen).setIntroPending(true);
			currentScreen2 = previousScreen;
			previousScreen = tempScreen;
			if (listener != null)
				((StoreScreen) currentScreen2).openSection(listener);
		} else {
			stashedScreen = previousScreen;
			previousScreen = currentScreen2;
			currentScreen2 = new StoreScreen(transition, listener);
		}
	}

	public long getRemainingSeconds() {
		return remainingSeconds;
	}

	/**
	 * Only queues the two textures. They load at the next finishLoading, which getAssets triggers
	 * through refreshInstructorAssets.
	 */
	private void loadBackgroundAssets(AssetManager assets2) {
		assets2.load("backgrounds/background_assets.png", Texture.class);
		assets2.load("images/rotate-loading.png", Texture.class);
	}

	/**
	 * Does nothing for a null key, before getAssets has built the manager, or for a key that is
	 * not loaded.
	 */
	public void unloadAsset(String key) {
		if (key != null && assets != null && assets.isLoaded(key)) {
			assets.unload(key);
		}
	}

	/**
	 * Pushes or restores the world select with an unlocked level of -1, no award check and no
	 * story mode.
	 */
	public void showWorldSelect() {
		showWorldSelectWith(-1, false, false);
	}

	/**
	 * Queries the provider twice, once for the console line and once for the returned value.
	 */
	public String getDeviceLanguage() {
		System.out.println("Device Language: " + this.languageProvider.getDeviceLanguage());
		return this.languageProvider.getDeviceLanguage();
	}

	/**
	 * Three cases. On a device with awardCheck set and a world select in previousScreen,
	 * clearScreens runs and the base game's current screen is adopted and flagged for a pending
	 * award check. On the desktop, with no previous screen, or when the previous screen is not a
	 * world select, a new world select is pushed. Otherwise current and previous swap, so the
	 * earlier world select returns.
	 */
	public void showWorldSelectWith(int unlockedLevel, boolean awardCheck, boolean isStoryMode) {
		if (!platformType.equals(ApplicationType.Desktop) && awardCheck && previousScreen.getMode().equals(TextureAsset.WORLDSELECTSCREEN)) {
			previousScreen = currentScreen2;
			clearScreens();
			currentScreen2 = getCurrentScreen();
			((WorldSelectScreen) currentScreen2).setAwardCheckPending(isStoryMode);
			currentScreen2.animate(AnimationPhase.STEADY_FRONT);
		} else if (this.platformType.equals(ApplicationType.Desktop) || previousScreen == null || !previousScreen.getMode().equals(TextureAsset.WORLDSELECTSCREEN)) {
			stashedScreen = previousScreen;
			previousScreen = currentScreen2;
			// Only these three application types build the screen.
			switch (Gdx.app.getType()) {
			case Desktop:
			case Android:
			case iOS:					
				currentScreen2 = new WorldSelectScreen(unlockedLevel, isStoryMode, hardMode);
				break;
			}
		} else {
			BaseScreen tmpScreen = currentScreen2;
			currentScreen2 = previousScreen;
			previousScreen = tmpScreen;
		}
	}

	/**
	 * Built and loaded once on the first call, with loadWorldArray(false) for each listed type.
	 * loadWorldData replaces it.
	 */
	public LevelConfigIO getWorldData() {
		if (worldData == null) {
			worldData = new LevelConfigIO();
			switch (Gdx.app.getType()) {
			case Android:
			case iOS:
			case Desktop:
				worldData.loadWorldArray(false);
				break;
			}
		}
		return worldData;
	}

	public void showWorldSelectAnimated(boolean awardCheck) {
		showWorldSelectWith(-1, awardCheck, false);
	}

	public AssetManager getLoadingAssets() {
		return loadingAssets;
	}

	/**
	 * The runnable is handed to the ads handler's consent check, which decides when it runs.
	 */
	public void showRewardedAd(Runnable call) {
		adsController.checkConsent(call);
	}

	public ReviewService getReviewService() {
		return reviewService;
	}
	
	/**
	 * REWARD_DEFAULT_INTERSTITIAL falls to the default case in grantPendingReward. A finished
	 * interstitial therefore grants nothing, but it still resets the reward video timer and
	 * enables audio.
	 */
	public void showInterstitialAd() {
		pendingReward = Reward.REWARD_DEFAULT_INTERSTITIAL;
		adsController.showInterstitial();
	}

	public int getInterstitialCount() {		
		return interstitialCount;
	}

	/**
	 * The reward is recorded even on the desktop, where no video is shown. Music pauses before the
	 * video starts; pauseScreens is the method here that calls restartMusic.
	 */
	public void showRewardVideo(AdUnit rewardAdKey, Reward rewardTicket) {
		pendingReward = rewardTicket;
		if (!this.platformType.equals(ApplicationType.Desktop)) {
			MusicPlayer.getInstance().pauseMusic();
			if (rewardTicket.equals(Reward.REWARD_DAILY_COIN))
				dailyRewardTime = TimeManager.getInstance().getGameTime().getMillis();
			adsController.showRewardedVideo();
		}
	}

	/**
	 * Shows "-labelValue" on an energy circle at (x, y), so 5 gives "-5", then runs callback.
	 * Input is taken away for the animation and restored at the end. While one label is animating,
	 * a new call does nothing and its callback never runs.
	 */
	public void showFloatingLabel(TextureAtlas assets, Stage gameStage, Runnable callback, int labelValue, float x, float y) {
		if (!animating) {
			// Input is blocked until the label animation finishes
			final InputProcessor previousInput = Gdx.input.getInputProcessor();
			Gdx.input.setInputProcessor(null);
			animating = true;
			Label tmpLabel = new Label("-" + String.valueOf(labelValue), 
					new Label.LabelStyle(FontCache.getInstance().getLuckFont(), 
							Palette.caramel));
			tmpLabel.setFontScale(FontSize.FONT_BUTTON.getScale());
			final Container tmpLabelContainer = new Container<Label>(tmpLabel);
			tmpLabelContainer.setBackground(new Image(assets.findRegion("energy_circle")).getDrawable());
			// 66 by 66 with its origin at 33, 33, so the scale grows from the centre.
			tmpLabelContainer.setSize(66, 66);
			tmpLabelContainer.setVisible(false);
			tmpLabelContainer.setPosition(x, y);
			tmpLabelContainer.setOrigin(33, 33);
			tmpLabelContainer.setTransform(true);			
			gameStage.addActor(tmpLabelContainer);
			// The fade and scale to zero happen instantly before the container is made visible, so
			// it never flashes at full size. The parallel step lasts 0.6 s, its longest part, and
			// is followed by a 0.2 s fade out, about 0.8 s in all before cleanup.
			tmpLabelContainer.addAction(Actions.sequence(Actions.fadeOut(0), Actions.scaleTo(0, 0), Actions.run(new Runnable() {
				@Override
				public void run() {
					tmpLabelContainer.setVisible(true);			
				}
			}), Actions.parallel(Actions.fadeIn(0.5f), 
					Actions.scaleTo(1, 1, 0.5f, Interpolation.exp10), 
					Actions.moveBy(0, -50, 0.6f, Interpolation.exp10)), 
					Actions.fadeOut(0.2f), Actions.run(new Runnable() {
						@Override
						public void run() {							
							// Cleanup order is: actor removed, callback run, flag cleared, saved
							// processor restored. Because input returns after the callback, any
							// processor the callback sets is overwritten.
							tmpLabelContainer.remove();
							callback.run();
							animating = false;
							Gdx.input.setInputProcessor(previousInput);
						}
					}	
							)));

		}
	}

	/**
	 * Flips the flag. filterChords keeps every distinct chord while it is true.
	 */
	public void toggleAllLevelsEnabled() {
		allLevelsEnabled = allLevelsEnabled ? false : true;
	}

	public BillingService getStoreManager() {
		return storeManager;
	}

	public Billing getBilling() {	
		return billing;
	}
	
	/**
	 * Reloaded only when the context language has changed since the last load, or when no bundle
	 * exists. A null context language falls back to the device language through Language.fromName.
	 * getAssets makes sure the manager exists, and finishLoading blocks until the bundle is ready.
	 */
	public I18NBundle getLocaleBundle() {
		Language tempLang = GameContext.getInstance().getLanguage();
		if (currentLanguage != tempLang || localeBundle == null) {
			getAssets();
			if (tempLang == null) {
				currentLanguage = Language.fromName(getDeviceLanguage());
			} else {
				currentLanguage = tempLang;
			}
			assets.load(currentLanguage.getIndex(), 
					I18NBundle.class);
			assets.finishLoading();
			localeBundle = assets.get(currentLanguage.getIndex(), 
					I18NBundle.class);
		}
		return localeBundle;
	}
	
	public StatusProvider getNetworkState() {
		return networkState;
	}

	/**
	 * Closes every cached dialog and resets its buttons. The time popup and game-over screen stay
	 * when the pending reward is energy, so grantPendingReward can still update their counters.
	 * Completed-level and completed-practice screens run their chosen action on the next frame
	 * through postRunnable, followed by a fresh interstitial load. The overlay is removed, select
	 * screens are reset and lose input, and music restarts.
	 */
	public void pauseScreens() {
		if (rewardDialog != null) {
			rewardDialog.setButtonsDisabled(false);
			rewardDialog.resetButtonStates();
			rewardDialog.close();
			rewardDialog.removeCenteredPanel();
		}
		if (secondaryDialog != null) {
			secondaryDialog.setBusy(false);
			secondaryDialog.resetButtons();
			secondaryDialog.close(false);
			secondaryDialog.removeDialog();
		}
		if (tutorialDialog != null && tutorialDialog.isShown() && pendingReward != Reward.REWARD_ENERGY) {		
			tutorialDialog.setInputLocked(false);
			tutorialDialog.resetButtons();
			tutorialDialog.removeDialog();
		}
		if (fullscreenDialog != null && pendingReward != Reward.REWARD_ENERGY) {
			fullscreenDialog.setButtonsDisabled(false);
			fullscreenDialog.hide();
			fullscreenDialog.removeConfirmDialog();
		}
		if (currentScreen2 instanceof PracticeScreen) {
			((PracticeScreen) currentScreen2).setGamePaused(false);
			PracticeRewardPanel game = ((PracticeScreen) currentScreen2).getGame();
			if (game != null) {
				game.hide();
			}
		}
		if (currentScreen2 instanceof StoreScreen) {
			((StoreScreen) currentScreen2).hideEnergyBar();
		}
		if (currentScreen2 instanceof LevelCompletedScreen) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					((LevelCompletedScreen) currentScreen2).performChosenAction();
					adsController.loadInterstitial();
				}
			});
		}
		if (currentScreen2 instanceof PracticeCompletedScreen) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					((PracticeCompletedScreen) currentScreen2).exitPractice();
					adsController.loadInterstitial();
				}
			});
		}
		if (currentScreen2 != null) {
			removeOverlay();
			// Level and world select screens are reset and given a null input processor.
			if (currentScreen2.getMode() == TextureAsset.LEVELSELECTSCREEN || currentScreen2.getMode() == TextureAsset.WORLDSELECTSCREEN) {
				currentScreen2.onReset();
				currentScreen2.setInput(null);
			}
		}
		MusicPlayer.getInstance().restartMusic();
	}

	/**
	 * The stage is used only when the popup is first built. Later calls keep the original stage
	 * and replace the listener and close callback.
	 */
	public TimePopup getTutorialDialog(Stage stage, TimePopup.Listener listener, Runnable callback) {
		if (tutorialDialog == null) {
			tutorialDialog = new TimePopup(stage, false, listener, callback);
		} else {
			tutorialDialog.setListener(listener);
		}
		tutorialDialog.setOnClose(callback);
		return tutorialDialog;
	}

	/**
	 * Lighter than pauseScreens: buttons are re-enabled and dialogs removed without close or reset
	 * calls, whatever the pending reward, and music is left alone.
	 */
	public void hideDialogs() {
		if (rewardDialog != null) {		
			rewardDialog.setButtonsDisabled(false);				
			rewardDialog.removeCenteredPanel();

		}
		if (secondaryDialog != null) {			
			secondaryDialog.setBusy(false);			
			secondaryDialog.removeDialog();
		}
		if (tutorialDialog != null) {			
			tutorialDialog.setInputLocked(false);
			tutorialDialog.removeDialog();
		}
		if (fullscreenDialog != null) {
			fullscreenDialog.setButtonsDisabled(false);			
			fullscreenDialog.removeConfirmDialog();
		}
		if (currentScreen2 != null) {
			removeOverlay();
		}
	}

	public Application.ApplicationType getPlatformType() {		
		return platformType;
	}

	/**
	 * Always builds a new level config, first touching the two fonts through FontCache. The
	 * desktop passes true to loadWorldArray and the devices pass false, unlike getWorldData, which
	 * passes false everywhere.
	 */
	public void loadWorldData() {
		FontCache.getInstance().getLuckFont();
		FontCache.getInstance().getSmallFont();
		worldData = new LevelConfigIO();
		switch (Gdx.app.getType()) {
		case Android:
		case iOS:
			worldData.loadWorldArray(false);
			break;
		case Desktop:
			worldData.loadWorldArray(true);
			break;		
		}		
	}	

	public boolean isAllLevelsEnabled() {
		return this.allLevelsEnabled;
	}
	
	/**
	 * True when the provider says the sound should be muted and no headset is connected.
	 */
	public boolean isNetworkAvailable() {
		return networkState.shouldMute() && !networkState.isHeadsetConnected();
	}

	public boolean isHardMode() {
		return hardMode;
	}

	public boolean isFeatureEnabled() {
		return featureEnabled;
	}

	/**
	 * False when services are null, offline or not signed in. The null check comes first, so the
	 * other two calls never run on null.
	 */
	public boolean isServicesReady() {
		return gameServices != null && gameServices.isNetworkAvailable() && gameServices.isSignedIn();
	}

	/**
	 * Builds 32 chord shapes and registers the same list for all four game types. The result is
	 * stored in the game context, replacing any previous list.
	 */
	public void loadChordLibrary() {
		ChordList learnedChordList = new ChordList();
		List<Chord> rawList = new ArrayList<Chord>();
		// Each shape gives six space-separated tokens, X for a string not played and a number for
		// the fret, followed by the chord name.
		rawList.add(new Chord("X 3 2 0 1 0", "C"));
		rawList.add(new Chord("X X 0 2 3 2", "D"));
		rawList.add(new Chord("X 0 2 2 2 0", "A"));
		rawList.add(new Chord("0 2 2 1 0 0", "E"));
		rawList.add(new Chord("1 3 3 2 1 1", "F"));		
		rawList.add(new Chord("X X 0 2 3 1", "Dm"));
		rawList.add(new Chord("1 3 3 1 1 1", "Fm"));
		rawList.add(new Chord("X 0 2 2 1 0", "Am"));		
		rawList.add(new Chord("0 2 2 0 0 0", "Em"));
		rawList.add(new Chord("3 2 0 0 3 3", "G"));
		rawList.add(new Chord("X 2 4 4 4 2", "B"));
		rawList.add(new Chord("X 2 4 4 3 2", "Bm"));		
		rawList.add(new Chord("2 4 4 3 2 2", "F#"));
		rawList.add(new Chord("X 1 3 3 2 1", "A#m"));
		rawList.add(new Chord("2 4 4 2 2 2", "F#m"));
		rawList.add(new Chord("X 1 3 3 3 1", "A#"));				
		rawList.add(new Chord("X 3 2 3 1 0", "C7"));
		rawList.add(new Chord("X X 0 2 1 2", "D7"));
		rawList.add(new Chord("X 0 2 0 2 0", "A7"));
		rawList.add(new Chord("1 3 1 2 1 1", "F7"));		
		rawList.add(new Chord("0 2 2 1 3 0", "E7"));
		rawList.add(new Chord("X X 0 2 3 0", "D9"));
		rawList.add(new Chord("X 0 2 2 0 0", "A9"));
		rawList.add(new Chord("X 2 4 4 2 2", "B9"));
		rawList.add(new Chord("0 2 4 1 0 0", "E9"));
		rawList.add(new Chord("X 3 2 0 3 3", "C9"));
		rawList.add(new Chord("X X 0 1 0 1", "D\u00ba"));
		rawList.add(new Chord("X 3 4 2 4 2", "C\u00ba"));
		rawList.add(new Chord("X 2 3 1 3 X", "B\u00ba"));	
		rawList.add(new Chord("X X 2 3 2 3", "E\u00ba"));
		rawList.add(new Chord("3 X 2 3 2 X", "G\u00ba"));
		rawList.add(new Chord("1 X 0 1 0 X", "F\u00ba"));
		learnedChordList.addChordList(rawList, GameType.BUILD_CHORD);
		learnedChordList.addChordList(rawList, GameType.IDENTIFY_CHORD);
		learnedChordList.addChordList(rawList, GameType.LISTEN_CHORD);
		learnedChordList.addChordList(rawList, GameType.SELECT_STRINGS);
		GameContext.getInstance().setLearnedChordList(learnedChordList);
	}

	/**
	 * Loads one texture synchronously. Nothing happens before getAssets has built the manager, or
	 * when the texture is already loaded.
	 */
	public void loadTexture(String texture) {
		if (assets != null && !assets.isLoaded(texture)) {
			assets.load(texture, Texture.class);
			assets.finishLoading();
		}
	}

	/**
	 * The session supplies the world and level, and the skip flag is false. The result is cast to
	 * GameScreen, so the level's mode must map to one of the four game screens.
	 */
	public void resumeSavedGame(GameSession expiringSession) {
		switchScreen((GameScreen) createGameScreen(expiringSession.getWorld(), 
				expiringSession.getLevel(), 
				expiringSession, 
				false));
	}

	/**
	 * Unloads the given instructor's files when the manager holds them, then queues the selected
	 * instructor's files and finishes loading. If both are the same instructor, its files are
	 * unloaded and loaded again. assets must exist; getAssets calls this right after building it.
	 */
	public void refreshInstructorAssets(Instructor2 instructor) {
		if (instructor != null && assets != null) {
			if(assets.containsAsset(instructor.getAsset())){
				unloadCharacterAssets(instructor);
			}
		}
		if(GameContext.getInstance().getInstructorSelected()!=null){
			loadCharacterAssets(GameContext.getInstance().getInstructorSelected().getInstructor());
		}
		assets.finishLoading();
	}

	@Override
	public void create() {
		// On Android a new GooglePlayPurchaseSetup replaces the Billing passed to the constructor.
		// storeManager keeps whatever billing it was given there.
		if (Gdx.app.getType().equals(ApplicationType.Android)) {
			billing = new GooglePlayPurchaseSetup();
		}
		Gdx.input.setCatchBackKey(true);
		LevelSession.getInstance().initialize();
		GameContext instanceState = GameContext.getInstance();		
		instanceState.refreshEnergyView();
		// Keep one base dimension fixed and fit the other to the screen's aspect ratio
		float renderRatio = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
		// 0.6 equals 768/1280. For 1200x1920 the ratio is 0.625, so baseHeight becomes
		// (int)(768/0.625) = 1228. For 1080x1920 the ratio is 0.5625, so baseWidth becomes
		// (int)(1280*0.5625) = 720.
		if (renderRatio > 0.6f) {
			baseHeight = (int) ((float) baseWidth / renderRatio);
		} else {
			baseWidth = (int) ((float) baseHeight * renderRatio);
		}
		// Loading-screen assets load synchronously before the LoadingScreen is built. That screen
		// is set only as currentScreen2; render hands it to the base game on the first frame.
		loadingAssets = new AssetManager();
		loadLoadingAssets();
		initialScreen = new LoadingScreen();
		currentScreen2 = initialScreen;		
		reviewService.cancelAlarms();
		currentLanguage = instanceState.getLanguage();
		// The context's audio manager is registered as a listener of the platform services.
		gameServices.addListener(instanceState.getAudioManager());
	}

	/**
	 * Blocks until the loading screen's background, its atlas and the atlas page texture are
	 * ready.
	 */
	private void loadLoadingAssets() {		
		loadingAssets.load("backgrounds/background_assets.png", Texture.class);
		loadingAssets.load("images/loading_textures.atlas", TextureAtlas.class);
		loadingAssets.load("images/loading_textures.png", Texture.class);
		loadingAssets.finishLoading();
	}

	/**
	 * The path is the loaded marker. The texture and atlas are queued together and loaded
	 * synchronously.
	 */
	public void loadScreenAssets(TextureAsset asset) {
		if (assets != null && !assets.isLoaded(asset.getAssetPath())) {
			assets.load(asset.getAssetPath(), 
					Texture.class);
			assets.load(asset.getAssetAtlas(), 
					TextureAtlas.class);
			assets.finishLoading();
		}
	}

	/**
	 * The base game is disposed first, then both managers. The managers are nulled so that the
	 * guarded asset calls afterwards do nothing. Fonts, sounds and the factory cache are released
	 * last.
	 */
	@Override
	public void dispose() {				
		super.dispose();
		if (assets != null) {
			assets.dispose();
			assets = null;
		}
		if (loadingAssets != null) {
			loadingAssets.dispose();
			loadingAssets = null;
		}		
		FontCache.getInstance().disposeAll();
		SoundCache.getInstance().releaseSounds();
		SoundManager.getInstance().release();
		GdxFactory.getInstance().clear(true);		
	}

	/**
	 * Parameters arrive with the time source before the review service, the reverse of the
	 * constructor's order, and are passed on in the constructor's order. Each call replaces the
	 * singleton.
	 */
	public static MainGame initInstance(ApplicationType platformType, PlatformServices gameServices, TimeSource gameLoader, ReviewService reviewService,
			AdsHandler adsController, SaveStore saveLoader, StatusProvider networkStatus, LanguageProvider i18nTranslator, 
			Analytics analyticTracking, Billing billingRequester, VideoAds platformAds, Notifier configurableAlarmManager, boolean featureEnabled, BoosterSet shopCatalog) {
		instance = new MainGame(platformType, gameServices, reviewService, gameLoader, adsController, saveLoader, networkStatus, i18nTranslator, analyticTracking, 
				billingRequester, platformAds, configurableAlarmManager, featureEnabled, shopCatalog);
		return instance;
	}

	/**
	 * Changes only when the instructor differs from the current one. The old instructor's files
	 * are unloaded unless it is the instructor selected in the game context, which keeps the
	 * selected set loaded. finishLoading runs on every call, so queued loads complete even when
	 * nothing changed.
	 */
	public void setInstructor(Instructor instructor) {
		if (currentInstructor == null || !instructor.getInstructor().equals(currentInstructor.getInstructor())) {
			if (currentInstructor != null) {
				if (!currentInstructor.getInstructor().equals(GameContext.getInstance().getInstructorSelected().getInstructor()))
					unloadCharacterAssets(currentInstructor.getInstructor());
			}
			currentInstructor = instructor;
			loadCharacterAssets(instructor.getInstructor());						
		}
		assets.finishLoading();
	}

	/**
	 * Only queues loads; callers run finishLoading. Each instructor has two page textures and an
	 * atlas, and the atlas path tells whether the set is already loaded. Other enum values load
	 * nothing.
	 */
	private void loadCharacterAssets(Instructor2 instructor) {
		switch (instructor) {
		case A_CHORD:
			if (!assets.isLoaded("images/chord_textures.atlas")) {
				assets.load("images/chord_textures.png", 
						Texture.class);
				assets.load("images/chord_textures2.png", 
						Texture.class);
				assets.load("images/chord_textures.atlas", 
						TextureAtlas.class);
			}
			break;		
		case CAPTAIN:
			if (!assets.isLoaded("images/captain_textures.atlas")) {
				assets.load("images/captain_textures.png", 
						Texture.class);
				assets.load("images/captain_textures2.png", 
						Texture.class);
				assets.load("images/captain_textures.atlas", 
						TextureAtlas.class);
			}
			break;
		case CHARLES:
			if (!assets.isLoaded("images/charles_textures.atlas")) {
				assets.load("images/charles_textures.png", 
						Texture.class);
				assets.load("images/charles_textures2.png", 
						Texture.class);
				assets.load("images/charles_textures.atlas", 
						TextureAtlas.class);
			}
			break;
		case FOFAO:
			if (!assets.isLoaded("images/fofao_textures.atlas")) {
				assets.load("images/fofao_textures.png", 
						Texture.class);
				assets.load("images/fofao_textures2.png", 
						Texture.class);
				assets.load("images/fofao_textures.atlas", 
						TextureAtlas.class);
			}
			break;
		case LEO_EYMARD:
			if (!assets.isLoaded("images/leo_textures.atlas")) {
				assets.load("images/leo_textures.png", 
						Texture.class);
				assets.load("images/leo_textures2.png", 
						Texture.class);
				assets.load("images/leo_textures.atlas", 
						TextureAtlas.class);
			}	
			break;
		case ZOMBIE:
			if (!assets.isLoaded("images/zombie_textures.atlas")) {
				assets.load("images/zombie_textures.png", 
						Texture.class);
				assets.load("images/zombie_textures2.png", 
						Texture.class);
				assets.load("images/zombie_textures.atlas", 
						TextureAtlas.class);
			}
			break;
		case SELINA:
			if (!assets.isLoaded("images/selina_textures.atlas")) {
				assets.load("images/selina_textures.png", 
						Texture.class);
				assets.load("images/selina_textures2.png", 
						Texture.class);
				assets.load("images/selina_textures.atlas", 
						TextureAtlas.class);
			}
			break;
		default:
			break;		
		}
	}

	@Override
	public void setCurrentScreen(BaseScreen next, boolean force) {
		super.setCurrentScreen(next, force);
	}

	public void refreshCollection() {
		if (currentScreen2.getMode().equals(TextureAsset.COLLECTION)) {
			((InstructorSelectScreen) currentScreen2).showUnlockTransition();
		}
	}

	/**
	 * Delegates to the notifier's openPrivacyPolicy.
	 */
	public void scheduleNotification() {
		notifier.openPrivacyPolicy();
	}

	/**
	 * Runs on the next frame. With loadSmallFont set, a previous screen gets focus while a select
	 * screen is current. A current select screen is then reset, after taking focus when back is
	 * set.
	 */
	public void refreshLevelSelect(boolean back, boolean loadSmallFont) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (previousScreen != null && loadSmallFont) {
					if (currentScreen2.getMode() == TextureAsset.LEVELSELECTSCREEN || currentScreen2.getMode() == TextureAsset.WORLDSELECTSCREEN)
						previousScreen.setFocus(true);
				}
				if (currentScreen2 != null) {
					if (currentScreen2.getMode() == TextureAsset.LEVELSELECTSCREEN || currentScreen2.getMode() == TextureAsset.WORLDSELECTSCREEN) {
						if (back) {
							currentScreen2.setFocus(true);
						}
						currentScreen2.onReset();
					}
				}
			}
		});
	}

	/**
	 * Removes only the spinner, whose content is overlayTable.
	 */
	public void removeOverlay() {

		if (overlayPopup != null) {			
			overlayPopup.remove();
		}

	}

	/**
	 * Takes the remaining seconds from the game clock and zeroes the session counter that
	 * incrementSessionCounter raises.
	 */
	public void resetTimer() {
		setRemainingSeconds(TimeManager.getInstance().getGameTime().getSeconds());
		sessionCounter = 0;
	}

	public void incrementSessionCounter() {
		sessionCounter++;
	}

	public void restoreStore() {
		storeManager.restorePurchases();
	}

	/**
	 * Shown only on a level or world select that has a stage. A full-screen ink-black table that
	 * accepts touches backs a centred spinner: with a screen 768 wide and a spinner 200 wide, x is
	 * 384 - 100 = 284.
	 */
	public void showOverlay() {
		if (currentScreen2.getStage() != null && 
				(currentScreen2 instanceof LevelSelectScreen || currentScreen2 instanceof WorldSelectScreen)) {
			overlayTable = new Table();
			overlayTable.setFillParent(true);
			overlayTable.setBackground(new ColorBackground(Palette.inkBlack));
			overlayTable.setVisible(true);
			overlayTable.setTouchable(Touchable.enabled);
			overlayPopup = new LoadingSpinner(overlayTable, null);
			overlayPopup.showOn(currentScreen2.getStage());
			overlayPopup.setPosition((currentScreen2.getSize().x / 2) - (overlayPopup.getPrefWidth() / 2), (currentScreen2.getSize().y / 2) - (overlayPopup.getPrefHeight() / 2));
		}
	}

	public void setHardMode(boolean hardMode) {
		this.hardMode = hardMode;		
	}

	public void incrementInterstitialCount() {
		interstitialCount++;
	}	

	/**
	 * Plain push with no reuse check and no asset work. render applies it and releases the stashed
	 * screen.
	 */
	public void switchScreen(BaseScreen newScreen) {
		stashedScreen = previousScreen;
		previousScreen = currentScreen2;
		currentScreen2 = newScreen;
	}

	/**
	 * Pays out the reward set by the last ad request. Coins and daily energy add their quantity.
	 * Energy also updates the game-over and time popup counters and resets a select screen. Time
	 * and retry act only on a game screen. Practice notifies a practice screen and always adds 20
	 * gold. Daily coin is recorded in the player data only when the store is current.
	 */
	public void grantPendingReward() {
		if (pendingReward != null) {
			switch (pendingReward) {
			case REWARD_COIN:
				GameContext.getInstance().addGold(pendingReward.getQuantity());
				if (currentScreen2 instanceof StoreScreen)
					((StoreScreen) currentScreen2).refreshBalance();
				break;
			case REWARD_ENERGY:
				GameContext.getInstance().addEnergy(pendingReward.getQuantity());
				if (fullscreenDialog != null) {
					fullscreenDialog.setLaps(GameContext.getInstance().getEnergy());
				}
				if (tutorialDialog != null) {				
					tutorialDialog.setStamina(GameContext.getInstance().getEnergy());
				}
				if (currentScreen2 != null && currentScreen2.getMode() == TextureAsset.LEVELSELECTSCREEN || currentScreen2.getMode() == TextureAsset.WORLDSELECTSCREEN) {
					currentScreen2.setInput(null);
					currentScreen2.onReset();
				}
				break;
			case REWARD_DAILY_ENERGY:
				GameContext.getInstance().addEnergy(pendingReward.getQuantity());				
				break;
			case REWARD_TIME:
				if (currentScreen2 instanceof GameScreen)
					((GameScreen) currentScreen2).continueGame(pendingReward.getQuantity());
				break;
			case REWARD_RETRY:				
				if (currentScreen2 instanceof GameScreen)
					((GameScreen) currentScreen2).restartInputAction.run();
				break;
			case REWARD_PRACTICE:
				if (currentScreen2 instanceof PracticeScreen) {
					((PracticeScreen) currentScreen2).onRewardVideo(pendingReward.getQuantity());								
				}
				GameContext.getInstance().addGold(20);
				break;
			case REWARD_DAILY_COIN:
				GameContext.getInstance().addGold(pendingReward.getQuantity());
				if (currentScreen2 instanceof StoreScreen) {
					GameContext.getInstance().getPlayerData().setDailyRewardVideoLastDate(dailyRewardTime);
					GameContext.getInstance().getPlayerData().addNumberOfDailyRewardVideoLastDate();
					((StoreScreen) currentScreen2).refreshBalance();
					((StoreScreen) currentScreen2).refreshVideoButtons();
				}				
				break;
			default:
				break;
			}
			// Every reward but the daily coin restarts the reward video timer, and audio is
			// re-enabled whichever reward was granted.
			if (pendingReward != Reward.REWARD_DAILY_COIN)
				GameContext.getInstance().getRewardVideoTimer().resetTime();
			GameContext.getInstance().enableAudio();
		}
	}

	/**
	 * After the slots shift, the base game's next screen decides the outcome. For a GameScreen,
	 * the screens are cleared and the base game's current one is adopted. Otherwise currentScreen2
	 * still equals previousScreen. Either way it animates to steady front.
	 */
	public void reopenScreen() {
		stashedScreen = previousScreen;
		previousScreen = currentScreen2;
		BaseScreen nextScreen = getNextScreen();
		if (nextScreen instanceof GameScreen) {
			clearScreens();
			currentScreen2 = getCurrentScreen();
		}
		currentScreen2.animate(AnimationPhase.STEADY_FRONT);
	}

	/**
	 * Music fades out at rate 0.02 first. The glossary is then reused from previousScreen or
	 * pushed anew with the completion.
	 */
	public void showGlossary(Runnable completion) {
		MusicPlayer.getInstance().fadeOutCurrent(0.02f);
		if (previousScreen.getMode().equals(TextureAsset.GLOSSARY)) {
			BaseScreen tempScreen = currentScreen2;			
			((GlossaryScreen) previousScreen).setEntering(true);
			currentScreen2 = previousScreen;
			previousScreen = tempScreen;
		} else {
			stashedScreen = previousScreen;
			previousScreen = currentScreen2;
			currentScreen2 = new GlossaryScreen(completion);
		}
	}

	@Override
	public void pause() {
		super.pause();
		profileManager.reportAnalytics();
	}

	/**
	 * Built once. Background textures are queued, and refreshInstructorAssets loads the selected
	 * instructor's set; its finishLoading also completes the background queue.
	 */
	public AssetManager getAssets() {
		if (assets == null) {
			assets = new AssetManager();
			loadBackgroundAssets(assets);
			refreshInstructorAssets(null);
		}
		return assets;
	}

	/**
	 * Shifts the slots, frees the loading manager, then reads the saved session. A session still
	 * playing within its save window resumes as a game screen. Otherwise a session that missed its
	 * save time is marked not playing, and the start screen is forced onto the base game at once,
	 * with its options opened when isPaused is set.
	 */
	public void restoreGameState(boolean isPaused) {		
		stashedScreen = previousScreen;
		previousScreen = currentScreen2;		
		if (loadingAssets != null)
			loadingAssets.dispose();		
		GameSession incompleteSession = GameContext.getInstance().getAudioManager().loadGameState();
		// Sign-in is retried when the saved state says services were logged in but they are not
		// signed in now.
		if (GameContext.getInstance().getAudioManager().isGameServicesLoggedIn() && !getGameServices().isSignedIn()) {
			getGameServices().signIn();
		}
		if (incompleteSession != null && incompleteSession.isPlaying() && !incompleteSession.missedSaveTime()) {
			resumeSavedGame(incompleteSession);
		} else {
			if (incompleteSession != null && incompleteSession.missedSaveTime()) {
				incompleteSession.setPlaying(false);
			}
			showStartScreen();
			super.setCurrentScreen(currentScreen2, true);
			if (isPaused)
				((StartScreen) currentScreen2).toggleOptions();
		}
	}

	public BaseScreen getCurrentScreen2() {
		return currentScreen2;
	}	

	/**
	 * The collection follows the same reuse-or-push rule. A reused collection replays its enter
	 * animation and ignores the completion and font arguments.
	 */
	public void showCollection(Runnable completion, boolean loadSmallFont) {
		if (previousScreen.getMode().equals(TextureAsset.COLLECTION)) {
			BaseScreen tempScreen = currentScreen2;			
			((InstructorSelectScreen) previousScreen).setEnterPending(true);
			currentScreen2 = previousScreen;
			previousScreen = tempScreen;
		} else {
			stashedScreen = previousScreen;
			previousScreen = currentScreen2;
			currentScreen2 = new InstructorSelectScreen(completion, loadSmallFont);
		}
	}

	@Override
	public void render() {
		// The profile update runs first each frame, then the screen switch, the black clear and
		// the base render.
		flushProfile();
		// The switch happens only when the base game's screen is not currentScreen2. The show
		// methods just set the field, and the change takes effect on the next frame.
		if (getCurrentScreen() == null || !getCurrentScreen().equals(currentScreen2)) {
			setCurrentScreen(currentScreen2, true);
			// Release the screen that left the stack; result screens are kept and a repeated pause screen is re-entered
			if (!Gdx.app.getType().equals(ApplicationType.Desktop) && stashedScreen != null && (!stashedScreen.getMode().equals(currentScreen2.getMode()) 
					|| stashedScreen.getMode().equals(TextureAsset.PAUSESCREEN)) && (previousScreen == null || !stashedScreen.getMode().equals(previousScreen.getMode()))) {
				if (stashedScreen.getMode().equals(currentScreen2.getMode()) && stashedScreen.getMode().equals(TextureAsset.PAUSESCREEN)) {
					stashedScreen.onEnter();
				} else if (!stashedScreen.getMode().equals(TextureAsset.LEVELCOMPLETED) && !stashedScreen.getMode().equals(TextureAsset.PRACTICECOMPLETED)) {
					stashedScreen.dispose();
				}
				// Cleared whether the screen was disposed, re-entered or kept as a result screen,
				// so each stashed screen is handled once.
				stashedScreen = null;
			}
		}
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		super.render();		
	}

	@Override
	public void resume() {
		// Any queued loads finish before the base resume, and alarms are cancelled as in create.
		if (assets != null) {
			assets.finishLoading();
		}
		super.resume();
		reviewService.cancelAlarms();
	}

	/**
	 * Removes repeated chord names, keeping the first question for each name, then applies the
	 * known-chord filter below.
	 */
	public List<ChordQuestion> filterChords(List<ChordQuestion> gameChords, GameType type) {
		List<ChordQuestion> deckChordList = new ArrayList<ChordQuestion>();
		ChordList knownChords = GameContext.getInstance().getLearnedChordList();
		List<ChordQuestion> filteredList = new ArrayList<ChordQuestion>();
		String nameTracker = "";
		for (int i = 0; i < gameChords.size(); i++) {
			// Brackets make the match exact: "[A]" is not found in "[Am],". For names C, D, C the
			// tracker becomes "[C],[D]," and two questions remain.
			String namePicker = "[" + gameChords.get(i).getChord().getName() + "]";
			if (!nameTracker.contains(namePicker)) {
				filteredList.add(gameChords.get(i));
				nameTracker += namePicker + ",";
			}
		}
		// Listen rounds, and the case where no learned list exists, use every distinct chord.
		// Otherwise a chord is kept only if it is not yet known for this game type, or when all levels
		// are enabled, in which case every distinct chord is kept. An empty input gives an empty list.
		if (knownChords == null || type.equals(GameType.LISTEN_CHORD)) {
			deckChordList.addAll(filteredList);
		} else {
			for (int i = 0; i < filteredList.size(); i++) {
				if (!knownChords.knowChord(filteredList.get(i).getChord(), type) || isAllLevelsEnabled())
					deckChordList.add(filteredList.get(i));
			}
		}
		return deckChordList;
	}

	public void setRemainingSeconds(long time) {
		this.remainingSeconds = time;
	}

	/**
	 * Built once with 30 and null callbacks. Each call sets the two callbacks, and the stage is
	 * used only on the first build.
	 */
	public EnergyBalloon getRewardDialog(Stage stage, Runnable primary, Runnable secondary) {
		if (rewardDialog == null) {
			rewardDialog = new EnergyBalloon(stage, false, 30, null, null);
		}
		rewardDialog.setCallbacks(primary, secondary);		
		return rewardDialog;
	}

	/**
	 * With audio disabled or no saved language, the language is stored only when its name differs
	 * from the device language, and the start screen refreshes then. Otherwise it is always
	 * stored, and the start screen refreshes only on a change. A null language does nothing.
	 */
	public void setLanguage(Language language, boolean back) {
		if (language != null) {
			boolean info = GameContext.getInstance().isAudioEnabled();
			Language langSave = GameContext.getInstance().getLanguage();
			if (!info || langSave == null) {
				if (!getDeviceLanguage().equals(language.getName())) {
					GameContext.getInstance().setLanguage(language);
					if (currentScreen2 instanceof StartScreen) {
						((StartScreen) currentScreen2).refreshLanguage(back);
					}
				}
			} else {
				GameContext.getInstance().setLanguage(language);
				if (currentScreen2 instanceof StartScreen && !langSave.equals(language)) {
					((StartScreen) currentScreen2).refreshLanguage(back);
				}
			}
			// Cached dialogs are dropped so the next getter builds them again, and the select
			// screens refresh with loadSmallFont set.
			secondaryDialog = null;
			tutorialDialog = null;
			rewardDialog = null;
			MainGame.getInstance().refreshLevelSelect(false, true);
		}
	}

	public Analytics getAnalyticsTracker() {
		return analyticsTracker;
	}

	/**
	 * Reuses previousScreen only when it is a level select for the same world number, updating its
	 * hard-mode flag from awardCheck. Otherwise a new level select is pushed.
	 */
	public void showLevelSelect(int unlockedLevel, boolean isStoryMode, boolean awardCheck) {
		if (previousScreen.getMode().equals(TextureAsset.LEVELSELECTSCREEN) && 
				((LevelSelectScreen) previousScreen).getWorld() == unlockedLevel) {
			BaseScreen tmpScreen = currentScreen2;
			((LevelSelectScreen) previousScreen).setHardMode(awardCheck);
			currentScreen2 = previousScreen;
			previousScreen = tmpScreen;
		} else {
			stashedScreen = previousScreen;
			previousScreen = currentScreen2;
			currentScreen2 = new LevelSelectScreen(unlockedLevel, isStoryMode, awardCheck);
		}
	}

	/**
	 * Reads the level config from worldData, which must be loaded first through getWorldData or
	 * loadWorldData. Each mode's screen gets the full question list, a filtered deck for its game
	 * type, and the time, level, world, skip flag and session. A mode outside the four cases
	 * returns null.
	 */
	public BaseScreen createGameScreen(int world, int level, GameSession object, boolean isSkipPossible) {
		GameScreen levelScreen = null;
		ArrayList<ChordQuestion> deckChordList = worldData.getLevelConfig(world, level).getGames();
		switch (worldData.getLevelConfig(world, level).getGameMode()) {
		case BUILD_CHORD:
			levelScreen = new BuildChordScreen(GameMode.NORMAL, deckChordList, filterChords(deckChordList, GameType.BUILD_CHORD), worldData.getLevelConfig(world, level).getCompleteTime(), level, world, isSkipPossible, object);
			break;
		case IDENTIFY_CHORD:
			levelScreen = new IdentifyChordScreen(GameMode.NORMAL, deckChordList, filterChords(deckChordList, GameType.IDENTIFY_CHORD), worldData.getLevelConfig(world, level).getCompleteTime(), level, world, isSkipPossible, object);
			break;
		case LISTEN_CHORD:
			levelScreen = new ListenChordScreen(GameMode.NORMAL, deckChordList, filterChords(deckChordList, GameType.LISTEN_CHORD), worldData.getLevelConfig(world, level).getCompleteTime(), level, world, isSkipPossible, object);
			break;
		case SELECT_STRINGS:
			levelScreen = new ChordSelectScreen(GameMode.NORMAL, deckChordList, filterChords(deckChordList, GameType.SELECT_STRINGS), worldData.getLevelConfig(world, level).getCompleteTime(), level, world, isSkipPossible, object);
			break;
		}
		return levelScreen;
	}

	/**
	 * When screenOverStack is set and the base game's next screen is a level select, advanceScreen
	 * receives previousScreen and both slots are reloaded from the base game. Otherwise a level
	 * select is shown for the world given by the level session's score, not in story mode.
	 */
	public void resumeLevelSelect(boolean screenOverStack, boolean awardCheck) {		
		if (screenOverStack && getNextScreen() instanceof LevelSelectScreen) {
			advanceScreen(previousScreen);
			currentScreen2 = getCurrentScreen();
			previousScreen = getNextScreen();
			currentScreen2.animate(AnimationPhase.STEADY_FRONT);
		} else {
			showLevelSelect(LevelSession.getInstance().getScore(), false, awardCheck);
		}
	}

	public PlatformServices getGameServices() {
		return gameServices;
	}

	/**
	 * Swaps without touching stashedScreen, so render releases nothing.
	 */
	public void swapScreens() {
		BaseScreen temp = currentScreen2;
		currentScreen2 = previousScreen;
		previousScreen = temp;
	}

	public int getSessionCounter() {
		return sessionCounter;
	}
	
	/**
	 * Reuses the base game's practice screen when screenOverStack is set and that screen is next.
	 * Otherwise a new practice screen is pushed, and its exit shows the start screen.
	 */
	public void showMainMenu(boolean screenOverStack, boolean autoStart) {
		stashedScreen = previousScreen;
		previousScreen = currentScreen2;
		if (screenOverStack && getNextScreen() instanceof PracticeScreen) {			
			advanceScreen(currentScreen2);
			currentScreen2 = getCurrentScreen();
			currentScreen2.animate(AnimationPhase.STEADY_FRONT);
		} else {			
			currentScreen2 = new PracticeScreen(new Runnable() {
				@Override
				public void run() {
					showStartScreen();
				}
			}, autoStart);
		}
	}

	public GoldPopup getSecondaryDialog(Stage stage, Runnable callback) {
		if (secondaryDialog == null)
			secondaryDialog = new GoldPopup(stage, false, callback);
		secondaryDialog.setOnClose(callback);
		return secondaryDialog;
	}

	/**
	 * Shifts the slots, clears the base game's screens and adopts the base game's current screen.
	 */
	public void showNextScreen() {
		stashedScreen = previousScreen;
		previousScreen = currentScreen2;
		clearScreens();
		currentScreen2 = getCurrentScreen();
		currentScreen2.animate(AnimationPhase.STEADY_FRONT);
	}

	public VideoAds getVideoAds() {	
		return videoAds;
	}

	/**
	 * Unloads the three files that loadCharacterAssets queues for the same instructor, without a
	 * loaded check.
	 */
	private void unloadCharacterAssets(Instructor2 instructor2) {
		switch (instructor2) {
		case A_CHORD:
			assets.unload("images/chord_textures.png");
			assets.unload("images/chord_textures2.png");
			assets.unload("images/chord_textures.atlas");
			break;
		case CAPTAIN:
			assets.unload("images/captain_textures.png");
			assets.unload("images/captain_textures2.png");
			assets.unload("images/captain_textures.atlas");
			break;		
		case CHARLES:
			assets.unload("images/charles_textures.png");
			assets.unload("images/charles_textures2.png");
			assets.unload("images/charles_textures.atlas");
			break;		
		case FOFAO:
			assets.unload("images/fofao_textures.png");
			assets.unload("images/fofao_textures2.png");
			assets.unload("images/fofao_textures.atlas");
			break;		
		case LEO_EYMARD:
			assets.unload("images/leo_textures.png");
			assets.unload("images/leo_textures2.png");
			assets.unload("images/leo_textures.atlas");
			break;		
		case ZOMBIE:
			assets.unload("images/zombie_textures.png");
			assets.unload("images/zombie_textures2.png");
			assets.unload("images/zombie_textures.atlas");
			break;		
		case SELINA:
			assets.unload("images/selina_textures.png");
			assets.unload("images/selina_textures2.png");
			assets.unload("images/selina_textures.atlas");
			break;
		default:
			break;
		}
	}

	/**
	 * On devices, a start screen in previousScreen is swapped back. The desktop always builds a
	 * new one.
	 */
	public void showStartScreen() {
		if (!platformType.equals(ApplicationType.Desktop) && previousScreen.getMode().equals(TextureAsset.STARTSCREEN)) {
			BaseScreen tempScreen = currentScreen2;			
			currentScreen2 = previousScreen;
			previousScreen = tempScreen;
		} else {			
			stashedScreen = previousScreen;
			previousScreen = currentScreen2;
			currentScreen2 = new StartScreen();
		}
	}
}
