/*
 * Reads text files from the app's assets and keeps one shared Utility in the companion object.
 * create must run before instance is read, because a lateinit property throws if it is accessed
 * before assignment. readTextFile returns the file's contents as a string, or an empty string
 * after an IOException.
 */
package ru.dalnoto.skazki.util

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException

import timber.log.Timber

class Utility(val context: AppCompatActivity) {
    fun readTextFile(filename: String): String {
        if (Timber.treeCount() > 0) {
            Timber.d("call readTextFile filename:$filename")
        }
        var text = ""
        try {
            val inp = context.assets.open(filename)
            // The buffer is sized from available() and filled by a single read.
            val size = inp.available()
            val buff = ByteArray(size)
            inp.read(buff)
            inp.close()
            // The bytes are decoded with the platform default charset.
            text = String(buff)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return text
    }

    companion object {
        /** The screen that last set up its ads. */
        lateinit var ctx: AppCompatActivity

        lateinit var instance: Utility

        fun create(context: AppCompatActivity) {

            instance = Utility(context)
        }
    }
}
