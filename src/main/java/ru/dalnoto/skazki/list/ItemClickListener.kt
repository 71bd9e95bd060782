/*
 * Callback that receives the JSON item of a tapped list row.
 */
package ru.dalnoto.skazki.list

import org.json.JSONObject

interface ItemClickListener {
    fun OnItemClick(item: JSONObject)
}
