// Stand-in for the Flurry analytics SDK (the served versions lack onStartSession(Context, String)).
// It keeps the calls the app makes and sends nothing anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static class Builder {
        public void build(Context context, String apiKey) {
        }
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
