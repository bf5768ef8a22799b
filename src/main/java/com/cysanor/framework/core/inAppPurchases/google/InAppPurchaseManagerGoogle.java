/*
 * Wraps the Play Billing client to start purchases, query owned items and product details, and
 * store ownership as boolean flags in the default SharedPreferences. Each request is wrapped in a
 * Runnable and handed to executeServiceRequest. That method runs it at once when connected, or
 * after a successful connection setup, and queues it on failure when asked to. Purchase results
 * come from requestPurchaseData or onPurchasesUpdated, pass through handlePurchase to write flags,
 * and are then reported to registered listeners. The query methods isSkuPurchased, isSubbed and
 * isAdFree only read those stored flags, so they reflect the last synchronization.
 */
package com.cysanor.framework.core.inAppPurchases.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cysanor.framework.Constants;
import com.cysanor.framework.R;
import com.cysanor.framework.core.inAppPurchases.InAppProductsListener;
import com.cysanor.framework.core.inAppPurchases.Sku;
import com.cysanor.framework.core.inAppPurchases.SkuContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

public class InAppPurchaseManagerGoogle implements PurchasesUpdatedListener {

    private static final String TAG = "InAppPurchaseManagerGoogle";

    /**
     * Requests queued after a failed connection setup; the next setup that finishes with OK runs
     * and removes them, in insertion order.
     */
    public List<Runnable> runnables = new ArrayList<>();

    private BillingClient billingClient;
    private String BASE_64_ENCODED_PUBLIC_KEY;
    /**
     * Set only by the connection callbacks; while it is false, each executeServiceRequest call
     * starts a new connection attempt.
     */
    private boolean billingClientConnected;
    /**
     * Cache of the last product-detail response, replaced as a whole on each callback; empty until
     * the first response arrives.
     */
    private ArrayList<SkuDetails> skuDetails;
    private Context context;

    /**
     * A synchronized list whose iteration is still wrapped in synchronized blocks, because the
     * list's own lock covers only single calls.
     */
    private final List<InAppProductsListener> listeners;

    public InAppPurchaseManagerGoogle(Context context, String key) {
        this.context = context;
        this.BASE_64_ENCODED_PUBLIC_KEY = key;
        // The manager itself receives the results of flows it launches, through
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(context).setListener(this).build();
        this.skuDetails = new ArrayList<>();
        this.listeners = Collections.synchronizedList(new ArrayList<InAppProductsListener>());
    }

    /**
     * toString yields the billing type string passed to queryPurchases, setType and the product
     * query. Unknown is treated like a subscription only when handlePurchase(String, SkuType,
     * boolean) writes flags.
     */
    public enum SkuType {
        Product("inapp"), Subscription("subs"), Unknown("Unknown");
        String type;

        SkuType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }


    public void purchaseItem(final Activity activity, final String skuId, final SkuType type) {
        Runnable runnable = () -> {
            BillingFlowParams.Builder billingBuilder = BillingFlowParams
                    .newBuilder()
                    .setSku(skuId)
                    .setType(type.toString());

            billingClient.launchBillingFlow(activity, billingBuilder.build());
        };
        // Not queued on failure, so a purchase attempted while setup fails is dropped and the
        // error toast is shown instead.
        executeServiceRequest(runnable, false, true);
    }

    /**
     * Writes a state chosen by the caller, with no signature check; it is used to mark known ids
     * as not owned. Example: isPurchased false for an ad-free product sets hasAdvertisements to
     * true and the id's own flag to false.
     */
    private void handlePurchase(String skuId, SkuType type, boolean isPurchased) {

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (type == SkuType.Subscription || type == SkuType.Unknown)
            editor.putBoolean("isSubscribed", isPurchased);

        if (SkuContainer.getFlagsForSkuWithSkuId(skuId).contains(Sku.Flags.AdvertisementFree))
            editor.putBoolean("hasAdvertisements", !isPurchased);
        editor.putBoolean(skuId, isPurchased);
        // commit writes synchronously, so the flags can be read as soon as this returns.
        editor.commit();
    }

    /**
     * Writes flags only when the signature check passes, and only ever sets them to owned; marking
     * ids as not owned is left to the other overload. The subscription flag uses the type stored
     * in SkuContainer, not a type passed in by the caller.
     */
    private void handlePurchase(Purchase purchase) {
        boolean verified = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()); // Security

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        String skuId = purchase.getSku();

        if (verified) {
            if (SkuContainer.getFlagsForSkuWithSkuId(skuId).contains(Sku.Flags.AdvertisementFree))
                editor.putBoolean("hasAdvertisements", false);
            if (SkuContainer.getSkuTypeForSkuId(skuId) == SkuType.Subscription)
                editor.putBoolean("isSubscribed", true);
            editor.putBoolean(purchase.getSku(), true);
            editor.commit();
        }
    }


    public void requestPurchaseData(SkuType type) {
        Runnable runnable = () -> {
            // Queries the current purchases
            Purchase.PurchasesResult result = billingClient.queryPurchases(type.toString());

            List<Purchase> purchases = result.getPurchasesList();
            List<String> productIds = SkuContainer.getAllSkuIdsOfType(type);
            // Starts with every known id of this type; ids found among the owned purchases are
            // removed, and whatever remains is marked not owned. Example: known ids a, b and c
            // with b owned give handlePurchase for b, then a and c are written as false.
            ArrayList<String> notPurchasedSkus = new ArrayList<>(productIds);
            if (purchases != null) {

                for (Purchase purchase : purchases) {

                    boolean skuContainsInListOfIds = notPurchasedSkus.contains(purchase.getSku());
                    if (skuContainsInListOfIds)
                        notPurchasedSkus.remove(purchase.getSku());
                    // For subscriptions, owning any known id clears the list, so no subscription
                    // id is marked not owned. Later purchases in the same result then no longer
                    // match and skip handlePurchase.
                    if (type == SkuType.Subscription && skuContainsInListOfIds)
                        notPurchasedSkus.clear();

                    if (skuContainsInListOfIds)
                        handlePurchase(purchase);

                    // Listeners are told about every returned purchase as Passive, including ids
                    // outside the known list.
                    synchronized (listeners) {
                        for (InAppProductsListener listener : listeners)
                            listener.purchaseStatusChanged(SkuContainer.getSkuForSkuId(purchase.getSku()),
                                    InAppProductsListener.PurchaseType.Passive, true);
                    }
                }

                for (String skuId : notPurchasedSkus) {
                    handlePurchase(skuId, type, false);
                }
            } else {
                // null or empty purchase list indicates that user has no active
                // subscription
                for (String skuId : notPurchasedSkus) {
                    handlePurchase(skuId, type, false);
                }
            }
        };
        executeServiceRequest(runnable, true);
    }

    /**
     * Asks for details of every known id of this type; the callback replaces the cache, then tells
     * listeners to reread it through getMemCachedProductData.
     */
    public void requestProductData(SkuType type) {
        Runnable runnable = () -> {
            SkuDetailsResponseListener listener = (responseCode, skuDetailsList) -> {
                // A null list keeps the previous cache and notifies nobody.
                if (skuDetailsList == null)
                    return;

                // Copied into a new list, so the cache does not share the list handed to the
                // callback.
                skuDetails = new ArrayList<SkuDetails>(skuDetailsList);

                for (SkuDetails d : skuDetailsList) {
                }

                synchronized (listeners) {
                    for (InAppProductsListener listener1 : listeners) {
                        listener1.productInfoUpdated();
                    }
                }

            };
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                    .setSkusList(SkuContainer.getAllSkuIdsOfType(type)).setType(type.toString());
            billingClient.querySkuDetailsAsync(params.build(), listener);
        };
        executeServiceRequest(runnable, true);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Cancelled or failed flows change no flags and notify nobody.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);

                synchronized (listeners) {
                    for (InAppProductsListener listener : listeners)
                        listener.purchaseStatusChanged(SkuContainer.getSkuForSkuId(purchase.getSku()),
                                InAppProductsListener.PurchaseType.Active, true);
                }
            }
        }
    }

    /**
     * Returns the live cache rather than a copy; each product-detail response swaps in a new list.
     */
    public ArrayList<SkuDetails> getMemCachedProductData() {
        return this.skuDetails;
    }


    /**
     * displayToast is varargs, so callers may omit it; only its first element counts, and leaving
     * it out means no toast. The connected flag is checked only here, so a request made while a
     * connection attempt is still pending starts another attempt.
     */
    private void executeServiceRequest(Runnable runnable, boolean addToQueue, boolean... displayToast) {
        if (billingClientConnected) {
            runnable.run();
        } else {
            // Billing client disconnected, start connection...
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    billingClientConnected = false;
                }

                @Override
                public void onBillingSetupFinished(int responseCode) {
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        billingClientConnected = true;

                        // Queued requests run before the current one, which keeps them in
                        // submission order.
                        for (Iterator<Runnable> iterator = runnables.iterator(); iterator.hasNext(); ) {
                            Runnable r = iterator.next();
                            r.run();
                            iterator.remove();
                        }
                        if (runnable != null)
                            runnable.run();

                    } else {
                        // Queued requests run only when a later request triggers a successful
                        // setup; nothing here retries on its own.
                        if (addToQueue)
                            runnables.add(runnable);
                        if (displayToast.length != 0 && displayToast[0])
                            Toast.makeText(context, R.string.toast_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }


    public boolean addListener(InAppProductsListener listener) {
        synchronized (listeners) {
            return listeners.add(listener);
        }
    }


    public boolean removeListener(InAppProductsListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    /**
     * Ends the connection only when the client reports ready; the client reference is cleared
     * whenever it exists, and the context is cleared every time.
     */
    public void destroy() {
        if (billingClient != null) {
            if (billingClient.isReady())
                billingClient.endConnection();
            billingClient = null;
        }
        context = null;
    }


    public boolean isSkuPurchased(Sku sku) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the per-id flag written by either handlePurchase overload; ids never synchronized
        // count as not owned.
        return prefs.getBoolean(sku.skuId, false);
    }

    public boolean isSubbed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The build-time ad-free constant counts as subscribed as well.
        return prefs.getBoolean("isSubscribed", false) || Constants.AD_FREE_VERSION;
    }

    public boolean isAdFree() {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // hasAdvertisements defaults to true, so with no stored flags and the constant off the
        // result is false; a subscription alone is enough to return true.
        return Constants.AD_FREE_VERSION || !prefs.getBoolean("hasAdvertisements", true) || prefs.getBoolean("isSubscribed", false);
    }


    /**
     * Returns the currency string
     *
     * @return String
     */
    public String currencySymbol() {
        // Takes the currency code of the first cached detail for all products; returns null until
        // product details have arrived.
        String r = null;
        if (!skuDetails.isEmpty()) {
            java.util.Currency currency = Currency.getInstance(skuDetails.get(0).getPriceCurrencyCode());
            r = currency.getSymbol();
        }
        return r;
    }

    /**
     * Verifies the validity of the in-app purchase data
     *
     * @param signedData The raw json string of the purchase request
     * @param signature  The signature of the purchase
     * @return True if verified, false otherwise
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // An IOException from the check counts as unverified, so the purchase writes no flags.
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

}
