/*
 * Tests SkazkiActivity, whose WebView page calls the app through the JavaScriptInterface kept in
 * jis and registered as android. Scripts that the app sends back to the page are read as the
 * WebView shadow's last loaded URL. serve stands in for the remote server with a local HttpServer:
 * it answers only the given paths, records POST bodies in posts and can hold answers until a latch
 * opens. stop frees the port after every test. A test that needs the server when the screen opens
 * calls serve before open.
 */
package ru.dalnoto.skazki

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.RelativeLayout

import com.google.ads.AdView
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.lang.reflect.Modifier
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class WebScreenTest {

    private var server: HttpServer? = null
    private val posts = mutableListOf<String>()
    private lateinit var controller: ActivityController<SkazkiActivity>

    /** Serves the given paths on this machine, at the port of the app's extra_config setting, each answer once [gate] opens. */
    private fun serve(vararg files: Pair<String, String>, gate: CountDownLatch = CountDownLatch(0)) {
        // URL.port is -1 when the setting names no port, and InetSocketAddress rejects that value.
        val port = URL(RuntimeEnvironment.getApplication().getString(R.string.extra_config)).port
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { ex ->
                gate.await(5, TimeUnit.SECONDS)
                if (ex.requestMethod == "POST") posts.add(ex.requestBody.readBytes().decodeToString())
                // The lookup uses the path only, so a query string is ignored, and any path not
                // given gets a 404.
                val body = files.toMap()[ex.requestURI.path]?.toByteArray()
                // A length of -1 tells HttpServer that no body follows, as happens for the 404.
                ex.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
                body?.let { ex.responseBody.write(it) }
                ex.close()
            }
            start()
        }
    }

    @After
    fun stop() {
        // stop(0) closes at once, which frees the fixed port for the next test's server.
        server?.stop(0)
    }

    private fun open(): SkazkiActivity {
        controller = Robolectric.buildActivity(SkazkiActivity::class.java).setup()
        return controller.get()
    }

    private fun lastScript(activity: SkazkiActivity) = shadowOf(activity.mWebView).lastLoadedUrl

    @Test
    fun opensSplashPageAndBridge() {
        val activity = open()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(splash::class.java.name, started.intent.component!!.className)
        val splashScreen = Robolectric.buildActivity(splash::class.java, started.intent).setup().get()
        // Two seconds pass the splash screen's 1500 ms delay, after which it finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(splashScreen.isFinishing)

        val web = shadowOf(activity.mWebView)
        assertTrue(activity.assets.open("html/index.html").reader().readText().contains("function chPage"))
        assertEquals("file:///android_asset/html/index.html", web.lastLoadedUrl)
        // The path is set once the page has loaded, not before: loading the page would drop it.
        web.webViewClient.onPageFinished(activity.mWebView, web.lastLoadedUrl)
        // The page gets a global path set to the bridge's getSDpath value.
        assertEquals("javascript:path='" + activity.jis.getSDpath() + "'", web.lastLoadedUrl)
        assertTrue(web.getJavascriptInterface("android") === activity.jis)
        // A WebView hands the page only the methods marked for it.
        assertTrue(JavaScriptInterface::class.java.declaredMethods.filter { Modifier.isPublic(it.modifiers) && it.name != "onError" }
            .all { it.isAnnotationPresent(JavascriptInterface::class.java) })
        assertTrue(activity.mWebView.settings.javaScriptEnabled)
        assertTrue(activity.mWebView.settings.domStorageEnabled)
    }

    @Test
    fun extraConfigShowsAdMobBanner() {
        val layout = open().findViewById<RelativeLayout>(R.id.main)
        assertEquals(1, layout.childCount)
        val gate = CountDownLatch(1)
        serve("/skazki/extra_config.json" to """{"enableAdMob": true, "adMobID": "pub-1"}""", gate = gate)
        // The screen opens while the config server has not answered yet.
        val main = open().findViewById<RelativeLayout>(R.id.main)
        // There is still one child, so building the screen did not wait for the held answer.
        assertEquals(1, main.childCount)
        gate.countDown()
        val deadline = System.currentTimeMillis() + 5000
        // The config arrives off the main thread, so the main looper is idled in 10 ms steps until
        // the banner appears or five seconds pass.
        while (main.childCount < 2 && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
        assertEquals("pub-1", (main.getChildAt(1) as AdView).adUnitId)
    }

    @Test
    fun backKeyFollowsThePage() {
        val activity = open()
        // Each page maps to the script that the back key sends instead of leaving: autors goes to
        // the menu, list runs fnBack and details goes to the list.
        for ((page, script) in listOf("autors" to "chPage('menu')", "list" to "fnBack()", "details" to "chPage('list')")) {
            activity.jis.setPage(page)
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
            assertEquals("javascript:$script", lastScript(activity))
            assertFalse(activity.isFinishing)
        }
        activity.jis.setPage("menu")
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun favoritesOutliveTheBridge() {
        val activity = open()
        activity.jis.setFavority("1,3")
        // A fresh bridge reads the same value back, so favorites are kept outside the bridge
        // object.
        assertEquals("1,3", JavaScriptInterface(activity).favority)
    }

    @Test
    fun audioPlaysPausesAndReportsErrors() {
        val activity = open()
        val uri = "http://localhost/audio/rybak.mp3"
        // The shadow player only prepares sources registered here, with 5000 as the duration in ms
        // and 0 as the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(uri)), ShadowMediaPlayer.MediaInfo(5000, 0))
        val jis = activity.jis
        // Before a source is set the player is null.
        jis.setCurrentTime(1)
        assertEquals(0, jis.currentTime())
        jis.setSrc(uri)
        // Length and time are in seconds, so the 5000 ms duration gives 5.
        assertEquals(5, jis.length())
        jis.play()
        assertFalse(jis.paused())
        jis.setCurrentTime(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, jis.currentTime())
        jis.pause()
        assertTrue(jis.paused())

        // The error's extra code, -1004, is shown as the message of an alert dialog.
        shadowOf(jis.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004)
        assertEquals("-1004", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun downloadSavesTheFileOrReportsTheFailure() {
        serve("/audio/rybak.mp3" to "audio data")
        // AsyncTasks now run inline on the thread that starts them, so only the main looper needs
        // idling.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val activity = open()
        activity.jis.downloadFile("http://localhost:${server!!.address.port}/audio/rybak.mp3")
        shadowOf(Looper.getMainLooper()).idle()
        // The file is saved under getSDpath, named after the last segment of the URL's path.
        assertEquals("audio data", File(activity.jis.getSDpath() + "rybak.mp3").readText())
        // A 0 reports success to the page, and the 404 below reports 1.
        assertEquals("javascript:downloadFinished(0)", lastScript(activity))

        activity.jis.downloadFile("http://localhost:${server!!.address.port}/audio/none.mp3")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:downloadFinished(1)", lastScript(activity))
        // single fails unless exactly one POST came, so the successful download posted nothing and
        // the failed one posted a report naming doInBackground.
        assertTrue(posts.single().contains("src=doInBackground"))
    }

    @Test
    fun localFilesStayInsideTheSdPath() {
        val activity = open()
        val jis = activity.jis
        File(jis.getSDpath()).mkdirs()
        File(jis.getSDpath() + "rybak.mp3").writeText("audio")
        // This file sits one level above the SD path and can be reached only through a .. name.
        val outside = File(jis.getSDpath() + "../outside.mp3").apply { writeText("keep") }

        // The page's calls come on the bridge's own thread; the WebView is to be called on the UI thread only.
        var onUiThread = false
        // Swaps in a WebView that records whether loadUrl runs on the main thread.
        activity.mWebView = object : WebView(activity) {
            override fun loadUrl(url: String) {
                onUiThread = Looper.myLooper() == Looper.getMainLooper()
                super.loadUrl(url)
            }
        }
        // The call comes from another thread and is joined, and the script reaches the WebView
        // only once the main looper is idled.
        thread { jis.checkSkazkaFile("1", "rybak.mp3") }.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:markAsLocal(1,1)", lastScript(activity))
        assertTrue(onUiThread)
        jis.checkSkazkaFile("2", "kolobok.mp3")
        assertEquals("javascript:markAsLocal(2,0)", lastScript(activity))
        // Although the file exists, a name leading out with .. is reported as not local.
        jis.checkSkazkaFile("3", "../outside.mp3")
        assertEquals("javascript:markAsLocal(3,0)", lastScript(activity))

        jis.deleteSkazkaFile("../outside.mp3")
        // A delete with the same .. name leaves the outside file in place.
        assertTrue(outside.exists())
        jis.deleteSkazkaFile("rybak.mp3")
        assertFalse(File(jis.getSDpath() + "rybak.mp3").exists())
    }

    @Test
    fun bridgeCallsReachPageAndApp() {
        val activity = open()
        assertTrue(activity.jis.loadTextFile("skazki.json").contains("Колобок"))
        activity.jis.openInMarket("market://details?id=ru.dalnoto.skazki")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=ru.dalnoto.skazki", intent.dataString)
        activity.jis.closeApp()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun keepsPortraitAndWritesRotationSetting() {
        val activity = open()
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // The setting is written as 1 for true and 0 for false.
        SkazkiActivity.setAutoOrientationEnabled(activity.contentResolver, true)
        assertEquals(1, Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION))
        SkazkiActivity.setAutoOrientationEnabled(activity.contentResolver, false)
        assertEquals(0, Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION))
    }
}
