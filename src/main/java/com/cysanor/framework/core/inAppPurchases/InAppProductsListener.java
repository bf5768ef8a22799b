/*
 * Callback contract for per-Sku purchase changes, tagged Active or Passive, and product info
 * refreshes.
 */
package com.cysanor.framework.core.inAppPurchases;

public interface InAppProductsListener {
    enum PurchaseType {
        Active,
        Passive,
    }

    void purchaseStatusChanged(Sku sku, PurchaseType type, boolean purchased);
    void productInfoUpdated();
}
