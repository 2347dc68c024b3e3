// Stand-in for Crashlytics Answers (analytics, not served): logs each event instead of sending it.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    /**
     * Gives one fixed instance with no setup, unlike Crashlytics, where Answers is a Fabric kit
     * and Fabric must be initialized first.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
