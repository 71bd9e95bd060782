/*
 * Shows a list of JSON items as rows with one title each and passes the tapped item to a listener.
 * onCreateViewHolder inflates a row and wraps it in a RowViewHolder. onBindViewHolder writes the
 * title and records the row's position. The holder's click handler then uses that position to look
 * up the JSONObject in the adapter's list.
 */
package ru.dalnoto.skazki.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import org.json.JSONObject

import ru.dalnoto.skazki.R

import timber.log.Timber

class DataListAdapter(val activity: AppCompatActivity,
                      val dataArray: List<JSONObject>,
                      val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<DataListAdapter.RowViewHolder>()
{
    override fun getItemCount(): Int = dataArray.size
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RowViewHolder {
        return RowViewHolder(
            this,
            LayoutInflater.from(viewGroup.context).inflate(R.layout.section_list_item, viewGroup, false),
            itemClickListener
        )
    }
    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        if (Timber.treeCount() > 0) {
            Timber.d("onBindViewHolder")
        }
        // Prefer the short title, fall back to the full one
        holder.txtTitle!!.text = if (dataArray.get(position).opt("shortTitle") != null) {
            dataArray.get(position).get("shortTitle").toString()
        } else {
            // JSONObject.get throws JSONException when the item has neither shortTitle nor title.
            dataArray.get(position).get("title").toString()
        }
        // onClick looks the item up by this stored position. The field starts at 0, so a holder
        // that was never bound would report the first item.
        holder.holderPosition = position
    }
    class RowViewHolder(val adapter: DataListAdapter,
                        itemView: View,
                        val itemClickListener: ItemClickListener
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * ButterKnife.bind in init fills this field. It is nullable so that unbind can clear it.
         */
        @BindView(R.id.txtTitle) var txtTitle: TextView? = null
        var holderPosition = 0
        init {
            ButterKnife.bind(this, itemView)
            itemView.setOnClickListener(this)
        }
        override fun onClick(v: View) {
            itemClickListener.OnItemClick(adapter.dataArray[holderPosition])
        }
    }
}
