// Stand-in for gdx-pay's Google Play Billing PurchaseManager (gdx-pay-android-googlebilling over
// Play Billing). Nobody pays here: a purchase ends as cancelled by the user unless the user's
// payment for that item was given first (pay), which only a test does. Paid entitlements stay
// owned and come back on restore. Observer calls are made on the calling thread.
package com.badlogic.gdx.pay.android.googlebilling;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    /** Items whose next purchase the user pays for. */
    private static final Set<String> paymentsGiven = new HashSet<>();
    /** Entitlements the user owns. */
    private static final Set<String> owned = new LinkedHashSet<>();

    private PurchaseObserver observer;
    private PurchaseManagerConfig config;
    private boolean installed;

    /** The user pays for the next purchase of this item. */
    public static synchronized void pay(String identifier) {
        paymentsGiven.add(identifier);
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    /**
     * Calls handleInstall at once and ignores autoFetchInformation, whereas gdx-pay's Google
     * Billing manager first connects to Play Billing and reports handleInstall or
     * handleInstallError later.
     */
    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        this.installed = true;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return installed;
    }

    @Override
    public void dispose() {
        installed = false;
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (!installed) {
            return;
        }
        Offer offer = config.getOffer(identifier);
        if (offer == null) {
            observer.handlePurchaseError(new IllegalArgumentException("Unknown product: " + identifier));
            return;
        }
        boolean paid;
        synchronized (PurchaseManagerGoogleBilling.class) {
            paid = paymentsGiven.remove(identifier);
            if (paid && offer.getType() != OfferType.CONSUMABLE) owned.add(identifier);
        }
        if (paid) {
            observer.handlePurchase(transaction(identifier));
        } else {
            observer.handlePurchaseCanceled();
        }
    }

    @Override
    public void purchaseRestore() {
        if (!installed) {
            return;
        }
        List<Transaction> restored = new ArrayList<>();
        synchronized (PurchaseManagerGoogleBilling.class) {
            for (String identifier : owned) {
                restored.add(transaction(identifier));
            }
        }
        observer.handleRestore(restored.toArray(new Transaction[0]));
    }

    @Override
    public Information getInformation(String identifier) {
        return config != null && config.getOffer(identifier) != null
                ? Information.newBuilder().localName(identifier).build()
                : Information.UNAVAILABLE;
    }

    private Transaction transaction(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setOrderId("order-" + identifier + "-" + System.currentTimeMillis());
        transaction.setPurchaseTime(new Date());
        return transaction;
    }
}
