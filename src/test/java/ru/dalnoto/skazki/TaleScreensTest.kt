package ru.dalnoto.skazki

import android.view.ViewGroup
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaleScreensTest {

    @Test
    fun homeShowsBothSectionsAndBanner() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("pushkin.json", main.clPushkin.tag)
        assertEquals("afanasev.json", main.clAfanasev.tag)
        val ads = main.findViewById<ViewGroup>(R.id.adContainer)
        assertEquals(1, ads.childCount)
        assertEquals("Реклама", (ads.getChildAt(0) as TextView).text.toString())
    }
}
