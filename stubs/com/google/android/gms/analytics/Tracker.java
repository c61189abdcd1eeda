// Stand-in for Google Analytics' tracker, which is not served here: it sends nothing anywhere and
// writes each hit to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "send " + hit);
    }
}
