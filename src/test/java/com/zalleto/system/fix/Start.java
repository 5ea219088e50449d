/*
 * Test helpers that build a fake phone and launch the app under Robolectric, plus a test that
 * prints what the screen shows. phone must run before launch. It can install a System UI package
 * and registers the fake billing service under the Play Store's component, so the app's
 * bindService reaches it.
 */
package com.zalleto.system.fix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

/** Starts the app as a phone would and prints what its screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The phone's part: a System UI package and the Play Store's billing service, bound by the app. */
    static InAppBillingService phone(boolean withSystemUi) {
        Application application = RuntimeEnvironment.getApplication();
        // With false, no System UI package exists and the help screen keeps its fallback texts.
        if (withSystemUi) {
            PackageInfo systemUi = new PackageInfo();
            systemUi.packageName = "com.android.systemui";
            systemUi.applicationInfo = new ApplicationInfo();
            systemUi.applicationInfo.packageName = systemUi.packageName;
            // MainActivityTest's help-text assertions expect these exact values.
            systemUi.versionCode = 35;
            systemUi.versionName = "15";
            systemUi.firstInstallTime = 1583409600000L; // 05-03-2020, 12:00 UTC
            systemUi.lastUpdateTime = 1623326400000L; // 10-06-2021, 12:00 UTC
            shadowOf(application.getPackageManager()).installPackage(systemUi);
        }
        InAppBillingService billing = new InAppBillingService(application);
        // Registers the fake billing binder with Robolectric for binding. The returned service
        // lets tests call pay on the same object the app is bound to.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
        return billing;
    }

    /** Starts MainActivity and lets the main looper run (billing set-up, the purchase check, then the ads). */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first idle delivers the service connection and runs what the app posts from it.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty task on the serial executor finishes only after every task queued before it, so
        // the purchase check has ended. The second idle then runs what it posted to the main
        // thread.
        CompletableFuture.runAsync(() -> { }, AsyncTask.SERIAL_EXECUTOR).join();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() {
        phone(true);
        MainActivity activity = launch();

        for (int id : new int[] {R.id.txt_status, R.id.txt_version_name, R.id.txt_install_date, R.id.txt_last_update})
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        for (int id : new int[] {R.id.btn_adfree, R.id.btn_coffee, R.id.btn_meal, R.id.btn_spencer_terence, R.id.btn_werner,
                R.id.btn_rate, R.id.btn_play_services, R.id.appodealBannerView, R.id.appodealMrecView})
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + (activity.findViewById(id).isShown() ? "visible" : "gone"));
    }
}
