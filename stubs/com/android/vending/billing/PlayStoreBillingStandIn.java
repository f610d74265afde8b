// Stand-in for the Play Store's in-app billing service (host's part, for the real anjlab library):
// answers as an account that has bought nothing and cannot buy here. A run binds it for the intent
// "com.android.vending.billing.InAppBillingService.BIND" (see NOTES.md).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers billing calls as an account that owns nothing and cannot buy: lists come back empty and
 * each buy request is refused.
 */
public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        // Asked-for skus are ignored; the Play Store would describe those it knows.
        Bundle answer = code(OK);
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = code(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Refused with no BUY_INTENT, where the Play Store would return one.
        return code(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return code(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return code(BILLING_UNAVAILABLE);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    private static Bundle code(int responseCode) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", responseCode);
        return b;
    }
}
