/*
 * Stand-in for Google Play in-app billing's purchase (see IabHelper), a billing service that is not
 * rebuilt. The original JSON holds orderId, productId and purchaseToken; the signature is a fixed
 * text, since the stand-in signs nothing.
 */
package com.draratec.togame.utils;

public class Purchase {

    private final String sku;
    private final String originalJson;
    private final String signature;

    /**
     * The SKU is taken as given, not parsed from the JSON as in the real class.
     */
    Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
