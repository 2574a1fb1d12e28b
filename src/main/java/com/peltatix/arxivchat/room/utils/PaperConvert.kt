/*
 * Converts lists and bitmaps to and from column values Room can store. Lists go through one shared
 * Gson instance as JSON text, and bitmaps become PNG bytes. Each from/to pair is the inverse of
 * the other: list readers parse the writers' JSON back with a TypeToken, and toBitmap decodes what
 * fromBitmap compresses.
 */
package com.peltatix.arxivchat.room.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.room.TypeConverter
import com.peltatix.arxivchat.model.SubmissionHistory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream

class PaperConvert {
    private val gson = Gson()

    @TypeConverter
    fun fromSubmissionHistoryList(list: List<SubmissionHistory>?): String? {
        return gson.toJson(list)
    }

    @TypeConverter
    fun toSubmissionHistoryList(json: String?): List<SubmissionHistory>? {
        // Null or blank text returns null before reaching Gson, so a column holding an empty
        // string reads back as no list.
        if (json.isNullOrBlank()) return null
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so elements parse as SubmissionHistory rather than as generic maps.
        val type = object : TypeToken<List<SubmissionHistory>>() {}.type
        return gson.fromJson(json, type)
    }

    @TypeConverter
    fun fromStringList(list: List<String>?): String? {
        return gson.toJson(list)
    }

    @TypeConverter
    fun toStringList(json: String?): List<String>? {
        if (json.isNullOrBlank()) return null
        val type = object : TypeToken<List<String>>() {}.type
        return gson.fromJson(json, type)
    }

    @TypeConverter
    fun fromBitmap(bitmap: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 is ignored and the pixels are preserved.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return outputStream.toByteArray()
    }

    @TypeConverter
    fun toBitmap(bytes: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
