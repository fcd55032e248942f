/*
 * Installs the Google Play billing backend. It takes the offer config and the observer from the
 * game's store manager, adds the GooglePlay store parameter, and hands all three to install.
 */
package purchase;

import billing.Billing;
import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.pay.PurchaseObserver;

public class GooglePlayPurchaseSetup extends Billing {
    public MainGame app;

    @Override
    public void dispose() {}

    public GooglePlayPurchaseSetup() {
        app = MainGame.getInstance();
        PurchaseManagerConfig config = app.getStoreManager().getConfig();
        config.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_STORE_KEY");

		/* Install the manager: */
        PurchaseObserver observer = app.getStoreManager().getObserver();
        // The config must already carry the store parameter when it is passed here.
        install(new PurchaseManagerGoogleBilling(), observer, config);
    }
}
