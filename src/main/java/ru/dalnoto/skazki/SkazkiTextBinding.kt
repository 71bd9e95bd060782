/*
 * Sets SkazkiText's txtContent and then txtSkazkiTitle to the TextViews with the same ids under
 * the source view as soon as the binding is built. unbind drops only the binding's own reference
 * to SkazkiText, and both fields keep their views afterwards.
 */
package ru.dalnoto.skazki

import android.view.View
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

class SkazkiText_ViewBinding(target: SkazkiText, source: View) : Unbinder {
    private var target: SkazkiText? = target

    /**
     * Forgets the target once; a second call throws IllegalStateException.
     */
    override fun unbind() {
        target ?: throw IllegalStateException("Bindings already cleared.")
        target = null
    }

    init {
        target.txtContent = Utils.findRequiredViewAsType(source, R.id.txtContent, "field 'txtContent'", TextView::class.java)
        target.txtSkazkiTitle = Utils.findRequiredViewAsType(source, R.id.txtSkazkiTitle, "field 'txtSkazkiTitle'", TextView::class.java)
    }
}
