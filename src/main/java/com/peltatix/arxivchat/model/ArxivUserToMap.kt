/*
 * Converts an ArxivUser to a map through a Gson JSON round trip.
 */
package com.peltatix.arxivchat.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

// 辅助扩展函数将 ArxivUser 转为 Map
fun ArxivUser.toMap(): Map<String, Any?> {
    val gson = Gson()
    // Null fields are dropped, and numbers come back as Double.
    return gson.fromJson(gson.toJson(this), object : TypeToken<Map<String, Any?>>() {}.type)
}
