/*
 * Initializes the Facebook SDK, activates app-event logging for the given activity, and creates
 * one logger that every method reuses. Construction immediately logs a "Locale" event carrying the
 * device language. The other methods log fixed-name events for a rating, a Play Services link
 * click and a named download, each with one string parameter.
 */
package com.zalleto.system.fix;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;

public class FacebookController {
    private AppEventsLogger logger;

    public FacebookController(Activity activity) {
        // The SDK is initialized before activateApp and newLogger run.
        FacebookSdk.sdkInitialize(activity);
        AppEventsLogger.activateApp(activity);

        logger = AppEventsLogger.newLogger(activity);

        logLocaleEvent();
    }

    private void logLocaleEvent() {
        String language = Locale.getDefault().getLanguage();
        Bundle params = new Bundle();
        params.putString("locale", language);
        logger.logEvent("Locale", params);
    }

    void logRatingEvent() {
        Bundle params = new Bundle();
        params.putString("rating", "5stars");
        logger.logEvent("Rating", params);
    }

    void logPlayServicesEvent() {
        Bundle params = new Bundle();
        params.putString("playServices", "link clicked");
        logger.logEvent("PlayServices", params);
    }

    void logDownloadEvent(String app) {
        Bundle params = new Bundle();
        params.putString("download", app);
        logger.logEvent("Download", params);
    }
}
