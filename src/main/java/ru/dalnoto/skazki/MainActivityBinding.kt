/*
 * Fills MainActivity's clPushkin and clAfanasev with the views that have the same ids under the
 * source view as soon as the binding is built. unbind then drops only the binding's own reference,
 * so both fields keep their views.
 */
package ru.dalnoto.skazki

import android.view.View

import butterknife.Unbinder
import butterknife.internal.Utils

class MainActivity_ViewBinding(target: MainActivity, source: View) : Unbinder {
    private var target: MainActivity? = target

    /**
     * Forgets the target once; a second call throws IllegalStateException.
     */
    override fun unbind() {
        target ?: throw IllegalStateException("Bindings already cleared.")
        target = null
    }

    init {
        target.clPushkin = Utils.findRequiredViewAsType(source, R.id.clPushkin, "field 'clPushkin'", View::class.java)
        target.clAfanasev = Utils.findRequiredViewAsType(source, R.id.clAfanasev, "field 'clAfanasev'", View::class.java)
    }
}
