/*
 * Fetches a PDF over HTTP into a sibling .part file on one shared IO coroutine scope, moves it
 * onto the target, and publishes progress per URL in a StateFlow map; it also launches a viewer
 * for a stored PDF. download sets the URL's entry to 0 before launching. While bytes arrive it
 * raises the entry to at most 99, writes 100 only after the move, and writes -1 after any
 * exception. openFile never reads progressMap, so it opens whatever file it is given.
 */
package com.peltatix.arxivchat.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.peltatix.arxivchat.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads PDFs into local files and opens them. progressMap holds url → 0..100 while and after a
 * download, and -1 once it failed. The target file appears only when the download is complete.
 */
object PdfDownloader {

    private const val TAG = "PdfDownloader"

    /**
     * One client serves every download, so all of them share its connection pool.
     */
    private val client = OkHttpClient()
    /**
     * With SupervisorJob, one download coroutine ending in an exception does not cancel the others
     * in this scope. Dispatchers.IO suits the blocking execute() and stream reads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Keyed by URL. This object only adds or replaces entries and never removes them, so a
     * finished or failed URL keeps its last value until the next download of it resets it to 0.
     */
    private val _progressMap = MutableStateFlow<Map<String, Int>>(emptyMap())
    val progressMap: StateFlow<Map<String, Int>> = _progressMap.asStateFlow()

    private fun setProgress(url: String, progress: Int) {
        // update retries its compare-and-set, so concurrent downloads writing different URLs do
        // not lose each other's entries.
        _progressMap.update { it + (url to progress) }
    }

    /** Starts the download in its own coroutine and returns at once. */
    fun download(context: Context, url: String, target: File) {
        // Only the application context is captured by the coroutine, and it is the one used for
        // the failure toast.
        val appContext = context.applicationContext
        // Set synchronously, so observers see 0 as soon as download returns, even after an earlier
        // -1 for the same URL.
        setProgress(url, 0)
        scope.launch {
            // Written to a side file first, so a broken transfer never leaves a partial target.
            val partFile = File(target.parentFile, target.name + ".part")
            try {
                // The parent directory must exist before the .part file, which lives beside the
                // target, can be opened.
                target.parentFile?.mkdirs()
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body
                    // contentLength() is -1 when the length is unknown. Then the total > 0 branch
                    // never runs, and progress stays 0 until the final 100.
                    val total = body.contentLength()
                    body.byteStream().use { input ->
                        partFile.outputStream().use { output ->
                            val buffer = ByteArray(8 * 1024)
                            var done = 0L
                            var lastReported = 0
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                done += read
                                // 100 is reported only once the file is in place.
                                if (total > 0) {
                                    // Example: 5_000 of 20_000 bytes gives 25. The last chunk
                                    // would give 100 but is held at 99.
                                    val percent = (done * 100 / total).toInt().coerceIn(0, 99)
                                    // Only changes are published, so the map updates at most about
                                    // 100 times, not once per 8 KiB read.
                                    if (percent != lastReported) {
                                        lastReported = percent
                                        setProgress(url, percent)
                                    }
                                }
                            }
                        }
                    }
                }
                // An old target is removed first, since File.renameTo does not replace an existing
                // file on every platform.
                if (target.exists()) target.delete()
                // If the rename fails, for example across file systems, the bytes are copied and
                // the .part file is removed.
                if (!partFile.renameTo(target)) {
                    partFile.copyTo(target, overwrite = true)
                    partFile.delete()
                }
                setProgress(url, 100)
            } catch (e: Exception) {
                Log.e(TAG, "download failed: $url", e)
                // Any partial data is discarded, so a retry starts from an empty .part file.
                partFile.delete()
                setProgress(url, -1)
                // Toast must be shown from the main thread, not from the IO worker.
                withContext(Dispatchers.Main) {
                    Toast.makeText(appContext, R.string.pdf_download_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** Opens the file in a PDF viewer, handing it over through the app's FileProvider. */
    fun openFile(context: Context, file: File) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that FileProvider authority.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            // The read grant lets the viewer open the content URI. NEW_TASK allows a non-Activity
            // context to start it.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "no app opens ${file.name}", e)
            Toast.makeText(context, R.string.pdf_not_found, Toast.LENGTH_SHORT).show()
        }
    }
}
