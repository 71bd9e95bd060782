/*
 * Shows one tale: its author in the toolbar, its title, and the text of the file it points to. The
 * "config" extra is either a path ending in .json, read through Utility, or the tale JSON itself
 * as sent by Section. Either way the JSON needs "author", "title" and "file" keys.
 */
package ru.dalnoto.skazki

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

import butterknife.BindView
import butterknife.ButterKnife

import kotlin.text.Regex

import org.json.JSONObject

import ru.dalnoto.skazki.util.Utility

class SkazkiText : BaseActivity() {

    @BindView(R.id.txtContent)
    lateinit var txtContent: TextView

    @BindView(R.id.txtSkazkiTitle)
    lateinit var txtSkazkiTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skazki_text)
        ButterKnife.bind(this)

        Utility.create(this)
        //Инициализируем компонент Ads
        initAds(findViewById(R.id.adContainer2))
        //Отображаем наш баннер
        adm!!.showBanner()

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar: ActionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        val bundle: Bundle = intent.extras!!

        // "config" is either a path to a .json file or the JSON text itself
        var skazkaJson:String
        val regexCheck:Boolean = bundle.get("config")!!
            .toString().matches(Regex(".*\\.json$"))
        if (regexCheck) {
            skazkaJson = Utility.instance.readTextFile(bundle.get("config")!!.toString())
        } else {
            skazkaJson = bundle.get("config")!!.toString()
        }
        val jSkazka: JSONObject = JSONObject(skazkaJson)
        actionBar.setTitle(jSkazka.get("author").toString())
        txtSkazkiTitle.setText(jSkazka.get("title").toString())

        // The tale body lives in a separate file named by the "file" key.
        txtContent.text = Utility.instance.readTextFile(jSkazka.get("file").toString())
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        // Unlike Section, the interstitial is requested here after onBackPressed.
        adm!!.showInterstitial("skazka")
        return true
    }
}
