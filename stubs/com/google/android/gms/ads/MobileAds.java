// Stand-in for the AdMob SDK, an ad service: it initialises nothing and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
