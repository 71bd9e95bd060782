/*
 * Builds the named activity under Robolectric with native graphics and walks its decor view to
 * print visible text and loaded web pages. It then draws the decor view into a bitmap of its
 * laid-out size and writes that bitmap as a PNG file.
 */
package ru.dalnoto.skazki

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: does the host's part for one activity (-Dactivity=SkazkiActivity, MainActivity by
 * default), prints what its screen shows and saves it as target/<activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val name = System.getProperty("activity", "MainActivity")
        // An unknown name fails in forName, and a class that is not an Activity fails in
        // asSubclass, both before anything is built.
        val cls = Class.forName("ru.dalnoto.skazki.$name").asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls).setup().get()
        println("== $name: ${activity.title}")
        show(activity.window.decorView)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory is not created here, so it must already exist for the stream to
        // open.
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/$name.png")
    }

    private fun show(view: View) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is WebView) println("web page: " + shadowOf(view).lastLoadedUrl)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
