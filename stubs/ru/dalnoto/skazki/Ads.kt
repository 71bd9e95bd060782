// Stand-in for the app's ad component, an ad service that can't be had here. It contacts nothing:
// showBanner puts one plain placeholder banner into the container it was given, and an
// interstitial request is only logged.
package ru.dalnoto.skazki

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class Ads(private var ctx: Activity, val serverUrl: String, val serverConfig: String) {

    private var adContainer: ViewGroup? = null

    fun setAdContainer(adContainer: ViewGroup) {
        this.adContainer = adContainer
    }

    fun setCtx(ctx: Activity) {
        this.ctx = ctx
    }

    fun showBanner() {
        val container = adContainer ?: return
        if (container.childCount > 0) return
        val banner = TextView(ctx)
        banner.text = "Реклама"
        banner.gravity = Gravity.CENTER
        banner.setPadding(0, 24, 0, 24)
        banner.setBackgroundColor(Color.rgb(255, 193, 7))
        banner.setTextColor(Color.BLACK)
        container.addView(banner)
    }

    fun onResume() {}

    fun showInterstitial(key: String) {
        Log.d("Ads", "interstitial $key")
    }
}
