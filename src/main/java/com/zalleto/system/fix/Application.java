/*
 * Stores the application context in a static field during onCreate, so code without a Context can
 * reach it; getAppContext returns null before then.
 */
package com.zalleto.system.fix;

import android.content.Context;

public class Application extends android.app.Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
