/*
 * Keeps the PurchaseManager, observer and config given to install, so initialize can install again
 * with the same three. purchase and purchaseRestore forward to the manager, and their results
 * reach the observer.
 */
package billing;

import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;

/**
 * The platform's store: a gdx-pay PurchaseManager with the game's observer and offers. The
 * manager is installed when the store is set up, and installed again when it is initialized.
 */
public abstract class Billing {

    private PurchaseManager manager;
    private PurchaseObserver observer;
    private PurchaseManagerConfig config;

    protected void install(PurchaseManager manager, PurchaseObserver observer, PurchaseManagerConfig config) {
        this.manager = manager;
        this.observer = observer;
        this.config = config;
        // The true argument asks the manager to fetch the offers' information right after it
        // installs.
        manager.install(observer, config, true);
    }

    /**
     * Needs install to have run first; before that the manager field is null.
     */
    public void initialize() {
        manager.install(observer, config, true);
    }

    public void purchase(String productId) {
        manager.purchase(productId);
    }

    public void purchaseRestore() {
        manager.purchaseRestore();
    }

    public abstract void dispose();
}
