// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the (empty) status handed to
// OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
