/*
 * Checks the tale screens under Robolectric. MainActivity's two tiles start Section with a config
 * file name, Section shows that author's items in a two-column list, and a tapped row starts
 * SkazkiText. Each screen carries a banner from the Ads placeholder. Robolectric only records
 * started intents, so each step reads the intent from the shadow and builds the next activity from
 * it. Every test builds its activities afresh.
 */
package ru.dalnoto.skazki

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TaleScreensTest {

    /**
     * Reads the texts of the RecyclerView's attached children by position, so it sees only rows
     * already laid out, and any row view that is not a TextView fails the cast.
     */
    private fun rows(section: Section) =
        (0 until section.rvList.childCount).map { (section.rvList.getChildAt(it) as TextView).text.toString() }

    private fun openPushkin(): Section {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.clPushkin.performClick()
        // The click launches nothing by itself: the intent is taken from the shadow's record and
        // then built into a Section.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Section::class.java.name, intent.component!!.className)
        assertEquals("pushkin.json", intent.getStringExtra("config"))
        return Robolectric.buildActivity(Section::class.java, intent).setup().get()
    }

    private fun openTale(config: String) = Robolectric.buildActivity(SkazkiText::class.java,
        Intent().putExtra("config", config)).setup().get()

    @Test
    fun homeShowsBothSectionsAndBanner() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each tile's tag holds the config file name that its click passes on as the config extra.
        assertEquals("pushkin.json", main.clPushkin.tag)
        assertEquals("afanasev.json", main.clAfanasev.tag)
        val ads = main.findViewById<ViewGroup>(R.id.adContainer)
        // Exactly one child, so the banner is added only once into adContainer.
        assertEquals(1, ads.childCount)
        assertEquals("Реклама", (ads.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun sectionShowsAuthorAndOneRowPerItem() {
        val section = openPushkin()
        assertEquals("А. С. Пушкин", section.supportActionBar!!.title)
        assertEquals(2, (section.rvList.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("О рыбаке и рыбке", "Сказка о золотом петушке"), rows(section))
        assertEquals(1, section.findViewById<ViewGroup>(R.id.adContainer1).childCount)
    }

    @Test
    fun sectionWithEmptyListShowsNoRows() {
        val section = Robolectric.buildActivity(Section::class.java,
            Intent().putExtra("config", "empty.json")).setup().get()
        assertEquals(0, section.rvList.adapter!!.itemCount)
        // With no items the adapter counts zero and no row views are attached.
        assertEquals(0, section.rvList.childCount)
    }

    @Test
    fun rowOpensTaleWithItsText() {
        val section = openPushkin()
        // Index 1 is the second row, so the tale that opens is the second title in the list.
        section.rvList.getChildAt(1).performClick()
        val intent = shadowOf(section).nextStartedActivity
        assertEquals(SkazkiText::class.java.name, intent.component!!.className)
        val tale = Robolectric.buildActivity(SkazkiText::class.java, intent).setup().get()
        // The tale shows the same author title as the section it came from.
        assertEquals("А. С. Пушкин", tale.supportActionBar!!.title)
        assertEquals("Сказка о золотом петушке", tale.txtSkazkiTitle.text.toString())
        assertTrue(tale.txtContent.text.startsWith("Старому царю"))
        assertEquals(1, tale.findViewById<ViewGroup>(R.id.adContainer2).childCount)
    }

    @Test
    fun taleConfigMayBeAnItemFile() {
        val tale = openTale("afanasev_1.json")
        assertEquals("Колобок", tale.txtSkazkiTitle.text.toString())
        assertTrue(tale.txtContent.text.startsWith("Испекла бабка"))
    }

    @Test
    fun upNavigationLeavesAndAsksForInterstitial() {
        val section = openPushkin()
        assertTrue(section.onSupportNavigateUp())
        assertTrue(section.isFinishing)
        val tale = openTale("pushkin_1.json")
        assertTrue(tale.onSupportNavigateUp())
        assertTrue(tale.isFinishing)
        // Leaving the section logs the key section and leaving the tale logs skazka, in that
        // order, through the placeholder's showInterstitial.
        assertEquals(listOf("interstitial section", "interstitial skazka"), ShadowLog.getLogsForTag("Ads").map { it.msg })
    }

    @Test
    fun settingsItemIsInMenuAndConsumed() {
        val section = openPushkin()
        assertNotNull(section.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings))
        assertTrue(shadowOf(section).clickMenuItem(R.id.action_settings))
    }

    @Test
    fun resumedScreenTakesOverAds() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val ads = controller.get().findViewById<ViewGroup>(R.id.adContainer)
        ads.removeAllViews()
        controller.pause().resume()
        // After the banner is removed, pausing and resuming puts exactly one back.
        assertEquals(1, ads.childCount)
    }
}
