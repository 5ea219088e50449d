/*
 * Robolectric tests of the app's billing. Each test builds a fake phone with Start.phone and
 * launches MainActivity with Start.launch. It then drives purchases by clicking buttons and
 * feeding the purchase screen's result into onActivityResult. The fake service's pay(sku) marks
 * the sku owned and builds that result, so ownership and consumption can be checked through
 * getPurchases.
 */
package com.zalleto.system.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Toast the app is expected to show when a purchase button is tapped while billing isn't set
     * up.
     */
    private static final String RETRY = "Please retry in a few seconds.";

    private static List<String> owned(InAppBillingService billing) {
        // Reads the owned sku list straight from the fake service, not through IabHelper, so a
        // consumed sku shows up as missing.
        return billing.getPurchases(3, "com.zalleto.system.fix", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    /** Taps the button and checks that the Play Store's purchase screen was asked for. */
    private static void tap(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.vending.billing.PURCHASE", buy.intent.getAction());
        // The same 10001 is passed to onActivityResult later, because handleActivityResult only
        // takes a result whose request code matches the waiting purchase's.
        assertEquals(10001, buy.requestCode);
    }

    @Test
    public void ownedAdfreeHidesRemoveAdsAndStartsNoAds() {
        // Ad-free is owned before launch, so the purchase check at start must hide the remove-ads
        // button and both ad views.
        Start.phone(true).pay(InAppBillingController.ITEM_AD_FREE);
        MainActivity activity = Start.launch();
        assertFalse(activity.findViewById(R.id.btn_adfree).isShown());
        assertFalse(activity.getBannerView().isShown());
        assertFalse(activity.findViewById(R.id.appodealMrecView).isShown());
    }

    @Test
    public void withoutBillingServiceSetUpFailsAndNoAdsStart() {
        // No Start.phone call, so no billing service is registered for binding. The test expects
        // setup to fail, no ads to appear and the retry toast on a purchase tap.
        MainActivity activity = Start.launch();
        assertFalse(activity.getBannerView().isShown());
        assertFalse(activity.findViewById(R.id.appodealMrecView).isShown());
        activity.findViewById(R.id.btn_meal).performClick();
        assertEquals(RETRY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseCheckRunsOffTheMainThread() {
        Start.phone(true);
        CompletableFuture<Void> busy = new CompletableFuture<>();
        // AsyncTask.execute queues on the serial executor, and this task holds it until busy
        // completes, so no check queued behind it can finish.
        AsyncTask.execute(busy::join);
        // Start.launch is not used here: its join on the serial executor would wait forever behind
        // busy.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        busy.complete(null);
        // The main looper has been idled, yet the banner must still be hidden, which shows the
        // purchase check runs on the executor and not on the main thread.
        assertFalse(activity.getBannerView().isShown());
        // Once busy completes, an empty task on the same serial executor finishes only after
        // everything queued before it. The next idle then runs what the check posted, and the
        // banner shows.
        CompletableFuture.runAsync(() -> { }, AsyncTask.SERIAL_EXECUTOR).join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getBannerView().isShown());
    }

    @Test
    public void paidCoffeeThanksAndIsConsumed() {
        InAppBillingService billing = Start.phone(true);
        MainActivity activity = Start.launch();
        tap(activity, R.id.btn_coffee);
        activity.onActivityResult(10001, Activity.RESULT_OK, billing.pay(InAppBillingController.ITEM_COFFEE));
        assertEquals(activity.getString(R.string.donate_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(owned(billing).isEmpty());
    }

    @Test
    public void cancelledPurchaseThanksNoneAndConsumesNothing() {
        InAppBillingService billing = Start.phone(true);
        MainActivity activity = Start.launch();
        tap(activity, R.id.btn_coffee);
        // pay still marks coffee owned, but RESULT_CANCELED makes IabHelper report failure, so no
        // thanks toast appears and the sku stays owned.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, billing.pay(InAppBillingController.ITEM_COFFEE));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(owned(billing).contains(InAppBillingController.ITEM_COFFEE));
    }

    @Test
    public void boughtAdfreeRestartsTheApp() {
        InAppBillingService billing = Start.phone(true);
        MainActivity activity = Start.launch();
        tap(activity, R.id.btn_adfree);
        SecurityManager securityManager = System.getSecurityManager();
        // This security manager turns System.exit into a SecurityException so the test JVM
        // survives and the exit status can be checked. checkPermission is emptied so every other
        // action stays allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onActivityResult(10001, Activity.RESULT_OK, billing.pay(InAppBillingController.ITEM_AD_FREE));
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(securityManager);
        }
        // Found only if the app started the restart before calling exit, since the exception ends
        // the handler.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
