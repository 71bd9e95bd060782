/*
 * Sets a row holder's title TextView from its row view and later clears it. The constructor finds
 * txtTitle in source and fails if the view is absent or is not a TextView. unbind nulls both the
 * field and the kept target, so a second call throws.
 */
package ru.dalnoto.skazki.list

import android.view.View
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import ru.dalnoto.skazki.R

class `DataListAdapter$RowViewHolder_ViewBinding`(target: DataListAdapter.RowViewHolder, source: View) :
    Unbinder {
    private var target: DataListAdapter.RowViewHolder? = target

    override fun unbind() {
        target?.let {
            it.txtTitle = null
            target = null
        } ?: throw IllegalStateException("Bindings already cleared.")
    }

    init {
        target.txtTitle = Utils.findRequiredViewAsType(
            source,
            R.id.txtTitle,
            "field 'txtTitle'",
            TextView::class.java
        )
    }
}
