/*
 * Registers HockeyApp crash reporting and feedback for the activity on construction, calling the
 * update step, then crash registration, then feedback registration. unregisterHockeyApp
 * unregisters the update manager.
 */
package com.zalleto.system.fix;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppController {
    private MainActivity activity;

    HockeyAppController(MainActivity activity) {
        this.activity = activity;
        setHockeyApp();
    }

    private void setHockeyApp() {
        checkForHockeyAppUpdates();
        checkForHockeyAppCrashes();
        FeedbackManager.register(activity);
    }

    private void checkForHockeyAppUpdates() {
    }

    private void checkForHockeyAppCrashes() {
        CrashManager.register(activity);
    }

    void unregisterHockeyApp() {
        UpdateManager.unregister();
    }
}
