/*
 * Robolectric tests of the main screen. They cover help texts from a fake System UI package,
 * download buttons that depend on the locale, ad views, store buttons and billing shutdown.
 * Facebook app events and ad callbacks are checked by counting matching messages in Robolectric's
 * log, so app-event logging is switched on before each test.
 */
package com.zalleto.system.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void logAppEvents() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    static int logged(String tag, String part) {
        // Counts log items under the tag whose message contains part, such as the JSON fragment
        // "_eventName":"Locale". Robolectric resets ShadowLog between tests, so counts start at
        // zero.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(part)) count++;
        return count;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsInstalledSystemUiAndLogsLocale() {
        Start.phone(true);
        MainActivity activity = Start.launch();
        // Exactly one Locale event is expected at start.
        assertEquals(1, logged("FacebookSDK.AppEvents", "\"_eventName\":\"Locale\""));
        assertEquals("com.android.systemui", text(activity, R.id.txt_status));
        // Built from Start.phone's package: versionCode 35 and versionName 15 show as "35 (15)",
        // and both timestamps show in dd-MM-yyyy form.
        assertEquals("35 (15)", text(activity, R.id.txt_version_name));
        assertEquals("05-03-2020", text(activity, R.id.txt_install_date));
        assertEquals("10-06-2021", text(activity, R.id.txt_last_update));
    }

    @Test
    public void helpKeepsLayoutTextWithoutSystemUi() {
        Start.phone(false);
        MainActivity activity = Start.launch();
        // Without the package, the status shows a not-found text and the update date keeps the
        // layout's "-".
        assertEquals("System UI not found", text(activity, R.id.txt_status));
        assertEquals("-", text(activity, R.id.txt_last_update));
    }

    @Test
    public void downloadButtonsShowOnlyInGerman() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            MainActivity german = Start.launch();
            assertTrue(german.findViewById(R.id.btn_spencer_terence).isShown());
            assertTrue(german.findViewById(R.id.btn_werner).isShown());
            Locale.setDefault(Locale.FRANCE);
            assertFalse(Start.launch().findViewById(R.id.btn_werner).isShown());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void unpaidShowsBannerMrecAndOneInterstitial() {
        Start.phone(true);
        MainActivity activity = Start.launch();
        assertTrue(activity.getBannerView().isShown());
        assertEquals(100, ((FrameLayout.LayoutParams) activity.getMainLayout().getLayoutParams()).bottomMargin);
        assertTrue(activity.findViewById(R.id.appodealMrecView).isShown());
        // Exactly one interstitial is shown at start.
        assertEquals(1, logged("AppoDeal", "onInterstitialShown"));

        // A second initialize loads another interstitial, two loaded in all, but the app must not
        // show it, so the shown count stays at one.
        Appodeal.initialize(activity, "", Appodeal.INTERSTITIAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logged("AppoDeal", "onInterstitialLoaded"));
        assertEquals(1, logged("AppoDeal", "onInterstitialShown"));
    }

    @Test
    public void storeButtonsLogTheirEventsAndOpenTheStore() {
        Start.phone(true);
        MainActivity activity = Start.launch();
        int[] buttons = {R.id.btn_rate, R.id.btn_play_services, R.id.btn_spencer_terence};
        String[] events = {"\"_eventName\":\"Rating\"", "\"_eventName\":\"PlayServices\"", "\"download\":\"Spencer Terence\""};
        String[] pages = {"market://details?id=com.zalleto.system.fix", "market://details?id=com.google.android.gms",
                "market://search?q=Spencer%20Terence"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(1, logged("FacebookSDK.AppEvents", events[i]));
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(pages[i], store.getDataString());
        }
    }

    @Test
    public void leavingDisposesBilling() {
        Start.phone(true);
        // buildActivity keeps the controller so the test can drive pause, stop and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        controller.pause().stop().destroy();
        // Exactly one connection is unbound by destroy, and a later purchase tap must start no
        // purchase screen.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        activity.findViewById(R.id.btn_coffee).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
