/*
 * Binds to the Play Store billing service, then uses the bound interface for inventory queries,
 * consumption and purchases. startSetup must run first: its connection callback stores the
 * service, sets setupDone only when billing is supported, and reports to the setup listener. A
 * purchase starts in launchPurchaseFlow, which records the request code and listener. It ends when
 * the activity hands the matching result to handleActivityResult, and only one purchase can wait
 * at a time. dispose unbinds unless a purchase is still waiting.
 */
package com.zalleto.system.fix.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3, item type "inapp"). The
 * purchase data is not checked against the Play Console's key.
 */
public class IabHelper {
    /**
     * Response codes of the billing service. OK is package-visible so that IabResult can test
     * success against it.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Always the application context of whatever the constructor got. It is used for binding,
     * unbinding and the package name in every call.
     */
    private final Context context;
    /**
     * Set in onServiceConnected and null again after a disconnect. queryInventory, consume and
     * launchPurchaseFlow call it directly, so they need a connected service.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only once the service answered isBillingSupported with OK. launchPurchaseFlow refuses
     * to start without it.
     */
    private boolean setupDone;
    /**
     * Request code of the waiting purchase; it only counts while purchaseListener is set, and
     * handleActivityResult compares against it.
     */
    private int purchaseRequestCode;
    /** Set while a purchase waits for the Play Store's result. */
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Thrown when a second purchase is started, or dispose is called, while a purchase still waits
     * for its result.
     */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Nothing is bound here; the service is only available after startSetup's connection arrives.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * Setup is asynchronous. bindService only starts the connection, and the listener is called
     * later from onServiceConnected, or at once when binding can't start. Each call replaces the
     * stored connection.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface gives null for a binder that isn't a billing service. That is
                // reported as billing unavailable (3), and setupDone stays false.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Any other response, for example 3 for an unsupported version or type, leaves
                    // setupDone false. The listener still gets that code, so its IabResult is a
                    // failure.
                    setupDone = response == BILLING_RESPONSE_RESULT_OK;
                    listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing not supported."));
                } catch (RemoteException e) {
                    // The service stays set but setupDone stays false, so launchPurchaseFlow
                    // refuses to start.
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A disconnect clears only the service; setupDone and any waiting purchase are
                // left as they are.
                service = null;
            }
        };
        // Explicit intent: the package restricts binding to the Play Store's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // false means no connection will follow, so the failure is reported right away, on the
        // caller's thread.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
    }

    private static void checkResponse(Bundle bundle, String call) throws IabException {
        // A bundle without RESPONSE_CODE reads as 0 here, so it counts as OK.
        int response = bundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(call + " failed, response: " + response);
    }

    /**
     * Blocking calls to the service. Sku details are fetched only when querySkuDetails is true and
     * an item list is given. Purchases are keyed by sku, so a later entry with the same sku
     * replaces an earlier one. Remote and JSON failures both become IabException.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        Inventory inventory = new Inventory();
        String packageName = context.getPackageName();
        try {
            Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            checkResponse(owned, "getPurchases");
            for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                // Each entry is JSON purchase data. Purchase reads productId and purchaseToken
                // from it, and a missing field throws JSONException.
                Purchase purchase = new Purchase(data);
                inventory.purchases.put(purchase.getSku(), purchase);
            }
            if (querySkuDetails && moreItemSkus != null) {
                Bundle query = new Bundle();
                // Copied because Bundle.putStringArrayList accepts only an ArrayList.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreItemSkus));
                Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                checkResponse(details, "getSkuDetails");
                for (String json : details.getStringArrayList("DETAILS_LIST"))
                    inventory.skuDetails.put(new JSONObject(json).getString("productId"), json);
            }
        } catch (RemoteException | JSONException e) {
            throw new IabException("queryInventory failed: " + e);
        }
        return inventory;
    }

    /**
     * Consumes by purchase token, not by sku. A non-OK response or a remote failure becomes
     * IabException; after success the item is no longer listed by getPurchases.
     */
    public void consume(Purchase purchase) throws IabException {
        try {
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException("consume failed, response: " + response);
        } catch (RemoteException e) {
            throw new IabException("consume failed: " + e);
        }
    }

    /**
     * Order of checks: setup must have succeeded (else IllegalStateException), and no purchase may
     * be waiting (else IabAsyncInProgressException). The listener is stored only after the
     * purchase screen started. A non-OK buy intent, a remote error or a send error calls the
     * listener at once with a null purchase and leaves nothing waiting.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up.");
        if (purchaseListener != null) throw new IabAsyncInProgressException("Another purchase is in progress.");
        try {
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntent.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // The Play Store screen answers through the activity's onActivityResult with this
            // requestCode. The activity must pass that result to handleActivityResult to reach the
            // listener.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not sent."), null);
        }
    }

    /** Returns false where the result isn't the waiting purchase's; else hands it to its listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so the listener itself can start another purchase
        // without getting IabAsyncInProgressException.
        purchaseListener = null;

        // A missing result intent is read as empty, so the response below defaults to 6 (error).
        if (data == null) data = new Intent();
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs all three: RESULT_OK from the activity, response OK and purchase data
        // present. A cancelled screen gives RESULT_CANCELED and falls through to failure even when
        // the intent carries OK.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(purchaseData));
                return true;
            } catch (JSONException e) {
                // unreadable purchase data: a failure below
            }
        }
        // A response of 0 would read as success in IabResult, so the failure reports 6 instead.
        // For example, RESULT_CANCELED with RESPONSE_CODE 0 gives a result with response 6.
        if (response == BILLING_RESPONSE_RESULT_OK) response = BILLING_RESPONSE_RESULT_ERROR;
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
        return true;
    }

    /**
     * Refuses while a purchase waits. Otherwise it unbinds once: the connection is then nulled, so
     * a second dispose does nothing. The service field and setupDone keep their values.
     */
    public void dispose() throws IabAsyncInProgressException {
        if (purchaseListener != null) throw new IabAsyncInProgressException("A purchase is in progress.");
        if (serviceConnection != null) context.unbindService(serviceConnection);
        serviceConnection = null;
    }
}
