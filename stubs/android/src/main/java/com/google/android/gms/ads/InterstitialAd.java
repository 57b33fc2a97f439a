// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: loadAd "loads" at once (onAdLoaded on
// the main thread); show() opens a plain full-screen dialog reading "Ad" with a Close button,
// calling onAdOpened, then onAdClosed when it is closed. No network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /** Shows the placeholder if an ad is loaded and the activity is still there; an ad shows once. */
    public void show() {
        if (!loaded || (context instanceof Activity && ((Activity) context).isFinishing())) return;
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextSize(32);
        layout.addView(text);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnShowListener(d -> {
            if (adListener != null) adListener.onAdOpened();
        });
        dialog.setOnDismissListener(d -> {
            if (adListener != null) adListener.onAdClosed();
        });
        dialog.show();
    }
}
