/*
 * Runs in-app purchases through gdx-pay for the game's five catalog products. The constructor
 * registers the offers, the platform Billing installs with getConfig and getObserver, and then
 * initStore, purchase and restorePurchases start store operations. A busy flag lets one operation
 * run at a time: it is set when an operation starts and cleared by every observer handler, and
 * calls made while busy are dropped without notice. Results go to the most recently registered
 * callback or, for purchases with no callback, are applied directly to GameContext.
 */
package purchase;

import billing.Billing;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.AwardItem;
import br.com.fennenex.apalhetaperdida.Backend.BoosterSet;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.RewardGenerator;
import br.com.fennenex.apalhetaperdida.Backend.ShopItem;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class BillingService {

	private PurchaseCallback callback;
	private PurchaseManagerConfig config;
	/**
	 * While true, initStore, purchase and restorePurchases start nothing; only the observer
	 * handlers reset it.
	 */
	private boolean busy = false;
	private Billing store;
	BoosterSet catalog;
	private PurchaseObserver observer = new PurchaseObserver() {

		@Override
		public void handleInstallError (Throwable e) {
			busy = false;
			// Install failures report false with an empty product id; a successful install
			// notifies no callback.
			if(callback != null) callback.onResult(false, "");
			Gdx.app.log("ERROR", "PurchaseObserver: handleInstallError!: " + e.getMessage());
		}

		@Override
		public void handleInstall () {
			busy = false;
			Gdx.app.log("handleInstall: ", "successfully..");
		}

		@Override
		public void handleRestoreError (Throwable e) {
			if(callback != null) callback.onResult(false, "");
			Gdx.app.log("ERROR", "PurchaseObserver: handleRestoreError!: " + e.getMessage());
			busy = false;
		}

		@Override
		public void handleRestore (Transaction[] transactions) {
			Gdx.app.log("handleRestore", "successfully..");
			busy = false;

			// Each transaction goes through onItemRestored, so the callback fires once per
			// restored item.
			for(Transaction t : transactions) {
				onItemRestored(t.getIdentifier(), t.isPurchased());
			}

		}

		@Override
		public void handlePurchaseError (Throwable e) {
			Gdx.app.log("ERROR", "PurchaseObserver: handlePurchaseError!: " + e.getMessage());
			if(callback != null) callback.onResult(false, "");
			busy = false;
		}

		@Override
		public void handlePurchaseCanceled () {
			if(callback != null) callback.onResult(false, "");
			busy = false;
		}

		@Override
		public void handlePurchase (Transaction transaction) {
			final String item = transaction.getIdentifier();
			MainGame app = MainGame.getInstance();
			// Analytics records every purchase before the id is checked.
			app.getAnalyticsTracker().logPurchaseMoney();
			boolean valid = matchesProduct(item);
			// An unknown id, or services not ready, ends with no callback and no reward; only busy
			// is cleared.
			if (valid && app.isServicesReady()) {
				// With a callback registered, only the callback hears of the purchase; coins and
				// rewards are granted only on the no-callback path.
				if(callback != null) callback.onResult(true, item);
				else {
					app.getAnalyticsTracker().logEvent("purchased", item, item, null);

					ShopItem bundle = app.productCatalog.findByKey(item);
					if (bundle != null) {
						GameContext.getInstance().addGold(bundle.getCoinAmount());
						GameContext.getInstance().enableAudio();
						// The safe box also yields rare-tier rewards from RewardGenerator, applied
						// one at a time.
						if (bundle.equals(app.productCatalog.getSafeBox())) {
							RewardGenerator rg = new RewardGenerator(null, app.getAssets());
							for(AwardItem ai : rg.generateRewards(CaseReward.RARE_AWARD, null))
								GameContext.getInstance().applyReward(ai);
							GameContext.getInstance().enableAudio();
						}
					}
				}
			}
			busy = false;
		}
	};

	public interface PurchaseCallback {
		void onResult(boolean isPurchased, String productId);
	}

	public BillingService(BoosterSet catalog){
		this.config = new PurchaseManagerConfig();
		this.catalog = catalog;
		// Four consumables can be bought repeatedly; hiper energy is an entitlement, the one
		// product onItemRestored acts on.
		this.config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(catalog.getJar().getId()));
		this.config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(catalog.getPig().getId()));
		this.config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(catalog.getSafeBox().getId()));
		this.config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(catalog.getLuckCase().getId()));
		this.config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(catalog.getHiperEnergy().getId()));
	}

	/**
	 * True only when the id equals one of the five catalog product ids; other ids return false
	 * without logging.
	 */
	protected boolean matchesProduct(String purchasedId) {
		boolean valid = false;

		if (catalog.getSafeBox().getId().equals(purchasedId) ||
				catalog.getPig().getId().equals(purchasedId) ||
				catalog.getJar().getId().equals(purchasedId) ||
				catalog.getLuckCase().getId().equals(purchasedId) ||
				catalog.getHiperEnergy().getId().equals(purchasedId)) {
			valid = true;
			Gdx.app.log("checkTransaction", "full version found!");
		}

		return valid;
	}

	public Billing getStore() {
		return store;
	}

	/**
	 * Handed to the platform installer, which adds its store parameters to this same object.
	 */
	public PurchaseManagerConfig getConfig() {
		if (config == null) {
			config = new PurchaseManagerConfig();
			catalog = MainGame.getInstance().productCatalog;
			this.config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(catalog.getJar().getId()));
			this.config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(catalog.getPig().getId()));
			this.config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(catalog.getSafeBox().getId()));
			this.config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(catalog.getHiperEnergy().getId()));
		}
		return config;
	}

	public PurchaseObserver getObserver() {
		return observer;
	}

	public void initStore() {
		// The Billing is fetched lazily from MainGame unless setStore supplied one; if none exists
		// yet, nothing starts and busy stays false, so the call can be retried.
		if (store == null) {
			store = MainGame.getInstance().getBilling();
		}
		if (!busy && store != null) {
			busy = true;
			store.initialize();
		}
	}

	public void initStoreWithCallback(PurchaseCallback c) {
		// The callback is set before the busy check, so if an operation is already running, this
		// callback receives that operation's result.
		this.callback = c;
		initStore();
	}

	public void purchase(String productId, PurchaseCallback callback) {
		// Replaced even when busy skips the purchase, as in initStoreWithCallback.
		this.callback = callback;
		if (store == null) {
			store = MainGame.getInstance().getBilling();
		}
		if (!busy && store != null) {
			busy = true;
			store.purchase(productId);
		}
	}

	public void restorePurchases() {
		if (store == null) {
			store = MainGame.getInstance().getBilling();
		}
		if (!busy && store != null) {
			busy = true;
			store.purchaseRestore();
		}
	}

	public void restorePurchases(PurchaseCallback c) {
		this.callback = c;
		restorePurchases();
	}

	/**
	 * gdx-pay finishes each transaction once its observer has been told, so nothing is left open here.
	 */
	public void finishTransaction() {
	}

	public void setStore(Billing store) {
		this.store = store;
	}

	public void onItemRestored(String item, boolean restored) {
		// Only the hiper energy entitlement grants anything on restore, and only when the
		// transaction reports it purchased.
		if(item.equals(catalog.getHiperEnergy().getId()) && restored) {
			GameContext.getInstance().grantInfiniteEnergy();
			GameContext.getInstance().enableAudio();
		}
		// The callback gets true for every restored item, whatever restored says.
		if(callback != null) callback.onResult(true, item);
	}
}
