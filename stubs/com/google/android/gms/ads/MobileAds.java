// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt,
// so this starts nothing and calls no server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
