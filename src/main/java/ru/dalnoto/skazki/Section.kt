/*
 * Lists the tales of one author section in a two-column grid. onCreate reads the section JSON
 * named by the "config" extra and uses its "author" as the toolbar title. It then loads each path
 * in its "list" array as a separate tale JSON object and hands them to DataListAdapter. A tap
 * reaches OnItemClick, which sends the whole tale JSON as text to SkazkiText. Leaving by the up
 * arrow first asks Ads for a "section" interstitial.
 */
package ru.dalnoto.skazki

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import org.json.JSONArray
import org.json.JSONObject

import ru.dalnoto.skazki.list.DataListAdapter
import ru.dalnoto.skazki.list.ItemClickListener
import ru.dalnoto.skazki.util.Utility

import timber.log.Timber

class Section : BaseActivity(), ItemClickListener {

    @BindView(R.id.rvList)
    lateinit var rvList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section)
        ButterKnife.bind(this)

        // Sets up Utility with this activity before the readTextFile calls below go through
        // Utility.instance.
        Utility.create(this)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar: ActionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        val bundle: Bundle? = intent.extras
        // The !! throws if the activity is started without a "config" extra.
        val sectionJson:String = Utility.instance.readTextFile(bundle?.get("config")!!.toString())
        val jSection: JSONObject = JSONObject(sectionJson)
        actionBar.setTitle(jSection.get("author").toString())
        val jList: JSONArray = jSection.getJSONArray("list")
        val alItems: ArrayList<JSONObject> = ArrayList<JSONObject>()
        // An empty "list" gives the range 0..-1, so no items are added and the grid stays empty.
        for (i in 0..(jList.length()-1)) {
            // Each array entry is a file path whose content must itself parse as a JSON object, or
            // JSONObject throws JSONException.
            alItems.add(JSONObject(Utility.instance.readTextFile(jList.get(i).toString())))
        }

        val adapter: DataListAdapter? = DataListAdapter(this, alItems, this)
        val manager: GridLayoutManager = GridLayoutManager(this, 2)
        rvList.setLayoutManager(manager)
        rvList.setAdapter(adapter)

        //Инициализируем компонент Ads
        initAds(findViewById(R.id.adContainer1))
        //Отображаем наш баннер
        adm!!.showBanner()

    }

    override fun onSupportNavigateUp(): Boolean {
        // The interstitial is requested before onBackPressed, while this activity is still in
        // front.
        adm!!.showInterstitial("section")
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //Handle action bar item clicks here.
        val id: Int = item.getItemId()

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    fun openSkazkaText(configName: String) {
        Timber.d("openSkazkaText $configName")
        val myIntent = Intent(this, SkazkiText::class.java)
        myIntent.putExtra("config", configName)
        startActivity(myIntent)
    }

    /**
     * Sending the JSON text instead of a path makes SkazkiText parse it directly, since the text
     * does not end in ".json".
     */
    override fun OnItemClick(arg: JSONObject) {
        Timber.d("OnItemClick ${arg.get("title")}")
        openSkazkaText(arg.toString())
    }
}
