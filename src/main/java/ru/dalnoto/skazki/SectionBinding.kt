/*
 * Sets Section's rvList to the RecyclerView with the same id under the source view as soon as the
 * binding is built. unbind drops only the binding's own reference, so rvList stays set on Section.
 */
package ru.dalnoto.skazki

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import butterknife.Unbinder
import butterknife.internal.Utils

class Section_ViewBinding(target: Section, source: View) : Unbinder {
    private var target: Section? = target

    /**
     * Forgets the target once; a second call throws IllegalStateException.
     */
    override fun unbind() {
        target ?: throw IllegalStateException("Bindings already cleared.")
        target = null
    }

    init {
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView::class.java)
    }
}
