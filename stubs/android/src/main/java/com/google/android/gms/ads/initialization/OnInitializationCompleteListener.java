// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: told when MobileAds.initialize is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
