/*
 * Shared base for the screens that owns the Ads component. A subclass must call initAds with a
 * container before onResume runs, or the non-null assertions there throw.
 */
package ru.dalnoto.skazki

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import ru.dalnoto.skazki.util.Utility

open class BaseActivity : AppCompatActivity() {

    var adm: Ads? = null

    //Создаём компонент рекламы и задаём ему контейнер
    fun initAds(adContainer: ViewGroup) {
        Utility.ctx = this
        adm = Ads(this, getString(R.string.serverUrl), getString(R.string.serverConfig))
        adm?.setAdContainer(adContainer)
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground rebinds Ads to this activity and shows the banner again.
        adm!!.setCtx(this)
        adm!!.showBanner()
        adm!!.onResume()

    }
}
