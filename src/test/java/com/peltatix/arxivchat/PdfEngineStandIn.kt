// Stand-in for the platform's PDF engine (pdfium behind android.graphics.pdf.PdfRenderer), which
// Robolectric does not have: a shadow of PdfRenderer's PdfProcessor that opens the document with
// PDFBox and draws each page into the bitmap it is given. Tests that open a PDF page use it through
// @Config(shadows = [PdfEngineStandIn::class]).
package com.peltatix.arxivchat

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfProcessor
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = PdfProcessor::class, isInAndroidSdk = false)
class PdfEngineStandIn {
    private var document: PDDocument? = null

    /** Reads the whole file, leaving the descriptor open for its owner. */
    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation fun getNumPages() = document!!.numberOfPages
    @Implementation fun getPageWidth(page: Int) = document!!.getPage(page).mediaBox.width.toInt()
    @Implementation fun getPageHeight(page: Int) = document!!.getPage(page).mediaBox.height.toInt()
    @Implementation fun retainPage(page: Int) {}
    @Implementation fun releasePage(page: Int) {}

    /** Draws the page scaled to the bitmap's width (the clip and matrix the app passes are null). */
    @Implementation
    fun renderPage(page: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, renderFormFields: Boolean) {
        val image = PDFRenderer(document!!).renderImage(page, bitmap.width / getPageWidth(page).toFloat())
        val width = minOf(image.width, bitmap.width)
        val height = minOf(image.height, bitmap.height)
        val pixels = image.getRGB(0, 0, width, height, null, 0, width)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    fun ensurePdfDestroyed() {
        document?.close()
        document = null
    }
}
