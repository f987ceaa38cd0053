/*
 * Stand-in for the ad service's banner (an outside SDK that cannot be had here): it shows no banner
 * and leaves the container empty.
 */
package app.ads.manager;

import android.app.Activity;
import android.view.ViewGroup;

public final class BannerAds {

    private BannerAds() {
    }

    public static void showBanner(ViewGroup container, Activity activity) {
    }
}
