/*
 * Hosts a PDFView inside Compose and loads the file found at pdfUri's path. The factory creates
 * the view once and keeps it in remembered state, and update loads the file each time AndroidView
 * runs it. A LaunchedEffect keyed on pdfUri and reload then posts another load onto the view's
 * handler, so flipping reload reloads even an unchanged uri. Every load opens at page 0 with
 * vertical scrolling and width fitting, and a missing file skips loading.
 */
package com.peltatix.arxivchat.views.detail

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File

@Composable
fun PdfViewerFragmentCompose(
    pdfUri: Uri,
    modifier: Modifier = Modifier,
    reload: Boolean = false
) {
    // Holder for the PDFView instance obtained from factory
    val pdfViewState = remember { mutableStateOf<PDFView?>(null) }

    AndroidView(
        modifier = modifier,
        factory = { context ->
            val pdfView = PDFView(context, null)
            pdfViewState.value = pdfView
            pdfView
        },
        update = { pdfView ->
            // Load the file into the view if it exists
            val path = pdfUri.path ?: ""
            val file = File(path)
            if (file.exists()) {
                // Same settings as the reload in the effect below; keep both chains in step.
                pdfView.fromFile(file)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .scrollHandle(null)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .load()
            }
        }
    )

    // When the pdfUri changes, ensure reload on UI thread (use LaunchedEffect)
    LaunchedEffect(pdfUri, reload) {
        // The state is still null if the factory has not run yet, and a view not yet attached has
        // no handler, so either case skips this reload.
        pdfViewState.value?.let { pv ->
            pv.handler?.post {
                // A uri without a path gives no existing file, so the view keeps its current
                // document.
                val path = pdfUri.path ?: ""
                val file = File(path)
                if (file.exists()) {
                    pv.fromFile(file)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .enableAnnotationRendering(true)
                        .scrollHandle(null)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .load()
                }
            }
        }
    }
}
