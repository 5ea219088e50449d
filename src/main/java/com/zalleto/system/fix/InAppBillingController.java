/*
 * Wraps the in-app billing helper. Setup starts in the constructor, and once it succeeds a
 * background query checks whether the ad-free item is owned. If it is owned, the activity hides
 * its remove-ads button; if not, an AppodealController is created. Ads therefore start only after
 * a successful setup that finds no ad-free purchase, and getAppodealController returns null
 * otherwise. purchase launches a flow whose result reaches purchaseFinishedListener: an ad-free
 * purchase restarts the app, and any other purchase triggers consumption of coffee and meal.
 * shutdown disposes the helper and sets it to null, which the pending setup callback checks.
 */
package com.zalleto.system.fix;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.IntentCompat;
import android.util.Log;
import android.widget.Toast;

import com.zalleto.system.fix.iab.IabException;
import com.zalleto.system.fix.iab.IabHelper;
import com.zalleto.system.fix.iab.IabResult;
import com.zalleto.system.fix.iab.Inventory;
import com.zalleto.system.fix.iab.Purchase;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingController {
    private static final String TAG = "InAppBillingController";
    static final String ITEM_MEAL = "meal";
    static final String ITEM_COFFEE = "coffee";
    static final String ITEM_AD_FREE = "adfree";

    /**
     * Passed to the purchase flow to tag its activity result.
     */
    private static final int REQUEST_CODE = 10001;
    private IabHelper iabHelper;
    private MainActivity activity;
    private AppodealController appodealController;

    /**
     * Becomes true once setup succeeds, which is before the ad-free query has finished.
     */
    private boolean isInitialized;

    InAppBillingController(MainActivity activity) {
        Log.d(TAG, "InAppBillingController");
        this.activity = activity;
        init();
    }

    boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Runs a blocking inventory query and returns true only if an ad-free purchase is present; it
     * returns false both when none is found and when the query throws IabException.
     */
    boolean isAdfree() {
        Log.d(TAG, "isAdfree");

        List<String> skuList = new ArrayList<>();
        skuList.add(ITEM_AD_FREE);

        try {
            Inventory inv = iabHelper.queryInventory(true, skuList, null);
            for (String sku : skuList) {
                if (inv.hasDetails(sku)) {
                    inv.getSkuDetails(sku);
                }
                if (inv.hasPurchase(sku)) {
                    Log.d(TAG, "isAdfree: true");
                    return true;
                }
            }
        } catch (IabException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "isAdfree: false");
        return false;
    }

    IabHelper getIabHelper() {
        return iabHelper;
    }

    private void init() {
        Log.d(TAG, "init");

        String base64EncodedPublicKey = activity.getString(R.string.key_iab_rsa);

        // The helper is built with the public key string from resources; setup finishes
        // asynchronously through the listener below.
        iabHelper = new IabHelper(activity, base64EncodedPublicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                    isInitialized = false;
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                    isInitialized = true;

                    // isAdfree blocks, so it runs off the main thread.
                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            // Checked here because shutdown may have cleared the helper before
                            // this background task runs; in that case the result is simply false.
                            final boolean adfree = iabHelper != null && isAdfree();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Checked again because shutdown may also run between the
                                    // background query and this UI callback; a null helper means
                                    // no button change and no ads.
                                    if (iabHelper == null) return; // shut down meanwhile
                                    if (adfree) activity.hideBtnRemoveAds();
                                    else appodealController = new AppodealController(activity);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Consumes any owned coffee or meal purchases so each can be bought again. The ad-free item is
     * left out because it must stay owned for isAdfree to find it. If the query fails, the error
     * is printed and nothing is consumed.
     */
    private void consumePurchases() {
        Log.d(TAG, "consumePurchases");

        List<String> skuList = new ArrayList<>();
        skuList.add(ITEM_COFFEE);
        skuList.add(ITEM_MEAL);

        try {
            Inventory inv = iabHelper.queryInventory(true, skuList, null);
            for (String sku : skuList) {
                if (inv.hasDetails(sku)) {
                    inv.getSkuDetails(sku);
                }
                if (inv.hasPurchase(sku)) {
                    Purchase purchase = inv.getPurchase(sku);
                    Log.d(TAG, "consumePurchases, consume: " + purchase.getSku());
                    iabHelper.consume(purchase);
                }
            }
        } catch (IabException e) {
            e.printStackTrace();
        }
    }

    void purchase(String item) {
        Log.d(TAG, "purchase");
        // The listener is assigned by a field initializer, which runs before the constructor body,
        // so it is non-null here unless replaced.
        if (purchaseFinishedListener == null) {
            Log.e(TAG, "purchaseFinishedListener is null");
            return;
        }
        if (iabHelper == null) {
            Log.e(TAG, "iabHelper is null");
            return;
        }

        try {
            iabHelper.launchPurchaseFlow(activity, item, REQUEST_CODE
                    , purchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "purchase, IabAsyncInProgressException");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e(TAG, "purchase, IllegalStateExceptio");
            Toast.makeText(activity
                    , "Please retry in a few seconds."
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Declared after purchase, but as an instance field initializer it is assigned during
     * construction, before init runs.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.d(TAG, "onIabPurchaseFinished");

            // The placeholder keeps item non-null for the equals check and logging when no
            // purchase object arrives.
            String item = "purchase is null";
            if (purchase != null) item = purchase.getSku();

            if (result.isFailure()) {
                Log.e(TAG, "onIabPurchaseFinished, failure");
            } else {
                Toast.makeText(Application.getAppContext()
                        , R.string.donate_thanks
                        , Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onIabPurchaseFinished, success sku: " + item);

                // An ad-free purchase restarts the process, so setup and the isAdfree check run
                // again and hide ads; any other successful purchase triggers consumption.
                if (item.equals(ITEM_AD_FREE)) restartApp();
                else consumePurchases();
            }
        }
    };

    void shutdown() {
        Log.d(TAG, "shutdown");
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "shutdown, caught service not registered");
                e.printStackTrace();
            }
        }
        // Cleared even if dispose threw, so later calls and the pending setup callback treat
        // billing as shut down.
        iabHelper = null;
    }

    /**
     * Starts the launch activity with an intent that clears the existing task, then ends the
     * process with System.exit. All in-memory state, including the initialized ad SDK, therefore
     * starts fresh.
     */
    private void restartApp() {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = IntentCompat.makeRestartActivityTask(componentName);
        activity.startActivity(mainIntent);
        System.exit(0);
    }

    AppodealController getAppodealController() {
        return appodealController;
    }
}
