package com.peltatix.arxivchat.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.peltatix.arxivchat.R
import java.io.File

/**
 * Shares the PDF through the app's FileProvider. The file is shared under fileName (a copy in the
 * cache), so the receiver sees the paper's name rather than the cache name.
 */
fun sharePdf(context: Context, file: File, fileName: String) {
    val shareDir = File(context.cacheDir, "share").apply { mkdirs() }
    val shared = File(shareDir, fileName)
    if (shared.canonicalPath != file.canonicalPath) {
        file.copyTo(shared, overwrite = true)
    }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", shared)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, fileName)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val chooser = Intent.createChooser(intent, context.getString(R.string.action_share))
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(chooser)
}
