/*
 * Writes markdown to a timestamped file under cache/export, then opens the system share chooser
 * with a content URI from the app's FileProvider. The file is written before the URI is built, and
 * the intent grants read access to the receiver.
 */
package com.peltatix.arxivchat.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.peltatix.arxivchat.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes the markdown to a .md file in the cache and shares it through the app's FileProvider.
 */
fun exportMarkdownToFile(context: Context, markdown: String) {
    val exportDir = File(context.cacheDir, "export").apply { mkdirs() }
    // Locale.US keeps the stamp's digits ASCII in any app language. Two exports in the same second
    // get the same name, and the later one overwrites the earlier.
    val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    val file = File(exportDir, "chat_$stamp.md")
    file.writeText(markdown)
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/markdown"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, file.name)
        // Without the read grant the receiving app could not open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val chooser = Intent.createChooser(intent, context.getString(R.string.action_share))
    // NEW_TASK lets a non-Activity context start the chooser.
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(chooser)
}
