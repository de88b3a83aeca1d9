// Stand-in for the Play Billing Library's purchase (see BillingClient here): the purchase data is
// the JSON that the store signs, and the product id is read from it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject purchase;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.purchase = new JSONObject(originalJson);
    }

    public String getSku() {
        return purchase.optString("productId");
    }
}
