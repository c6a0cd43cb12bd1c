// Stand-in for Google Mobile Ads, so the app's code runs without the ad service.
// It never loads or shows an ad: isLoaded() is false and no listener hears of a load.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
