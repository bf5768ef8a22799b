package com.cysanor.framework.core.inAppPurchases;

import com.cysanor.framework.core.inAppPurchases.google.InAppPurchaseManagerGoogle;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Product Container
 * Handles your product list and provides get and set functions for manipulation and communication
 **/

public class SkuContainer {
    /**
     * Shared by the whole process. Sku keeps Object equality, so two Sku objects with the same
     * skuId both get stored. Iteration order is unspecified.
     */
    static Set<Sku> skuList = new HashSet<>();

    //Add single skuItem to the skuContainer
    public static boolean addSku(Sku skuItem) {
        // Returns false only if this same object is already present.
        return skuList.add(skuItem);
    }

    //Overload to add multiple items to the skuContainer
    public static boolean addSku(List<Sku> skuItemList) {
        return skuList.addAll(skuItemList);
    }

    //Remove a skuItem object from the skuContainer
    public static boolean removeSku(Sku skuItem) {
        return skuList.remove(skuItem);
    }

    //Returns a list containing all stored skuItems
    public static List<Sku> getAllSkus() {
        // A copy, so editing the returned list leaves the container unchanged.
        return new ArrayList<>(skuList);
    }

    //Returns a list containing all stored product IDs by their ProductType
    public static List<String> getAllSkuIdsOfType(InAppPurchaseManagerGoogle.SkuType skuType) {
        List<String> resultList = new ArrayList<>();

        for (Sku sk : skuList) {
            if (sk.skuType == skuType) {
                resultList.add(sk.skuId);
            }
        }

        return resultList;

    }

    //Get a skuItem by Google Play Store product ID
    public static Sku getSkuForSkuId(String skuId) {
        for (Sku sk : skuList) {
            // Case-insensitive. With duplicate ids, which entry wins depends on hash order. A null
            // argument matches nothing.
            if (sk.skuId.equalsIgnoreCase(skuId)) {
                return sk;
            }
        }
        // Fallback when no sku with this id is registered.
         return new Sku("sku_product_error", InAppPurchaseManagerGoogle.SkuType.Unknown);
    }

    //Get inAppType by Google Play Store product ID
    public static InAppPurchaseManagerGoogle.SkuType getSkuTypeForSkuId(String skuId) {
        // Unknown ids yield SkuType.Unknown from the fallback, not null.
        return getSkuForSkuId(skuId).skuType;
    }

    //Get enabled flags by Google Play Store product ID
    public static EnumSet<Sku.Flags> getFlagsForSkuWithSkuId(String skuId) {
        // Unknown ids yield an empty set.
        return getSkuForSkuId(skuId).flags;
    }
}
