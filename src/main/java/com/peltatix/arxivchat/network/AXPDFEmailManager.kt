package com.peltatix.arxivchat.network

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.peltatix.arxivchat.room.utils.Storage
import java.io.File

object AXPDFEmailManager {

    /**
     * Hands the local PDF to a mail app, addressed to the mail address kept in settings, through the
     * platform's share intent (the file goes out through the app's FileProvider). callback tells
     * whether a mail app could be opened.
     */
    fun mailToLocalPDF(context: Context, fileName: String, file: File, callback: (success: Boolean) -> Unit) {
        try {
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                Storage.getEmail(context)?.let { putExtra(Intent.EXTRA_EMAIL, arrayOf(it)) }
                putExtra(Intent.EXTRA_SUBJECT, fileName)
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(send, fileName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            callback(true)
        } catch (e: Exception) {
            e.printStackTrace()
            callback(false)
        }
    }
}
