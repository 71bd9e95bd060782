// Stand-in for the old AdMob SDK's banner view, which no registry serves. It contacts nothing and
// shows a plain placeholder strip once an ad is requested.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public final AdSize adSize;
    public final String adUnitId;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        setGravity(Gravity.CENTER);
        setPadding(24, 24, 24, 24);
        setBackgroundColor(Color.rgb(0, 150, 136));
        setTextColor(Color.WHITE);
    }

    public void loadAd(AdRequest request) {
        setText("AdMob " + adSize);
    }
}
