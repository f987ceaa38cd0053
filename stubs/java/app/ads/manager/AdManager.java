/*
 * Stand-in for the ad service (an outside SDK that cannot be had here). It shows no ad:
 * initialize() reports at once that the ad step is finished, and no interstitial is ever ready.
 */
package app.ads.manager;

import android.app.Activity;
import android.app.Application;

public final class AdManager {

    /** Told when the ad step of a screen is over (shown, failed or skipped). */
    public interface AdCallback {
        void onAdFinished();
    }

    /** How long a screen may wait for an interstitial; kept for the callers that set it. */
    public static long adDelayMillis;

    private AdManager() {
    }

    public static void initialize(Activity activity, Application application, boolean isPurchased, AdCallback callback) {
        if (callback != null) {
            callback.onAdFinished();
        }
    }

    public static boolean isInterstitialReady(Application application) {
        return false;
    }

    public static void showInterstitial() {
    }
}
