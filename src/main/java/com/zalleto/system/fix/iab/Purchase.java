/*
 * Parses productId and purchaseToken once in a package-private constructor; bad JSON or a missing
 * field throws JSONException. The token is package-visible so IabHelper can consume.
 */
package com.zalleto.system.fix.iab;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned item, read from the service's purchase data (JSON). */
public class Purchase {
    private final String sku;
    private final String token;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        token = json.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    String getToken() {
        return token;
    }
}
