package com.appodeal.ads.utils;

/** Stand-in for the Appodeal SDK's log settings (see Appodeal). */
public class Log {
    public enum LogLevel {
        debug
    }
}
