/*
 * Home screen with two author sections. It binds their views, creates the ad banner in the
 * adContainer view, and opens Section for whichever view is tapped, passing that view's tag as the
 * config name.
 */
package ru.dalnoto.skazki

import android.content.Intent
import android.os.Bundle
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import timber.log.Timber

class MainActivity : BaseActivity() {

    //секция Пушкина и Афанисьева
    @BindView(R.id.clPushkin)
    lateinit var clPushkin: View

    @BindView(R.id.clAfanasev)
    lateinit var clAfanasev: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        //Инициализируем компонент Ads
        initAds(findViewById(R.id.adContainer))
        //Отображаем наш баннер
        adm!!.showBanner()

        // The tag set on each view becomes the config name; a view with no tag would send the
        // string "null", since Kotlin's toString on null returns it.
        clPushkin.setOnClickListener { v -> openSection(v.tag.toString()) }
        clAfanasev.setOnClickListener { v -> openSection(v.tag.toString()) }
    }

    /**
     * Section reads this "config" extra as the path of its section JSON file.
     */
    fun openSection(configName: String) {
        Timber.d("openSection $configName")
        val myIntent = Intent(this, Section::class.java)
        myIntent.putExtra("config", configName)
        startActivity(myIntent)
    }
}
