/*
 * Application subclass whose only work is installing MultiDex once the base context is attached;
 * onCreate adds nothing of its own.
 */
package ru.dalnoto.skazki

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
    }
}
