/*
 * Shows a paper's PDF as a vertical list of page bitmaps, with back, rotate and paper actions in
 * the top bar and a chat entry at the bottom. The PDF is cached in cacheDir under a name built
 * from the S3 URL's hash. A valid cached file is used directly; otherwise PdfDownloader fetches
 * it, and its shared progress map drives the percentage until 100, when the file is checked again.
 * The full-screen flag is shared by toggleOrientation, exitPdfPage and the bottom bar: landscape
 * hides the chat bar, and leaving turns the screen back to portrait before popping. Email goes
 * through the dialog, which calls sendEmailDirect, whose callback drives the spinner in the top
 * bar.
 */
package com.peltatix.arxivchat.pages.detail

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.AXPDFEmailManager
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.utils.EmailInputDialog
import com.peltatix.arxivchat.utils.PdfDownloader
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns true only when the file exists, is at least 100 bytes long and PdfRenderer opens it with
 * one or more pages. It runs on the IO dispatcher. Any exception while opening is logged and gives
 * false, and errors while closing are swallowed, so they never change the result.
 */
private suspend fun isPdfValid(
    file: File
): Boolean = withContext(Dispatchers.IO) {
    // A cheap check before opening a renderer: a missing or 0-byte partial file returns false
    // without touching PdfRenderer.
    if (!file.exists() || file.length() < 100) return@withContext false

    var renderer: PdfRenderer? = null
    var pfd: ParcelFileDescriptor? = null

    return@withContext try {
        pfd = ParcelFileDescriptor.open(
            file,
            ParcelFileDescriptor.MODE_READ_ONLY
        )

        renderer = PdfRenderer(pfd)

        // This is the value of the try block, so a document that opens but has zero pages still
        // counts as invalid.
        renderer.pageCount > 0

    } catch (e: Exception) {
        Log.e("PDF_CHECK", "PDF损坏: ${file.name}", e)
        false
    } finally {
        try {
            // The renderer is closed before the descriptor it reads through; either may be null if
            // opening failed part way.
            renderer?.close()
            pfd?.close()
        } catch (_: Exception) {
        }
    }
}


// 辅助函数：安全查找当前的 Activity
fun Context.findActivity(): Activity? {
    // Unwraps the ContextWrapper chain through baseContext until an Activity appears; returns null
    // if the chain ends at a context that is not a wrapper.
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

@Composable
fun ArxivPDFPage(
    viewModel: ArxivPaperDetailViewModel,
    navController: NavController,
    rootNavController: NavController,
) {
    val context = LocalContext.current
    // Kept as a MutableState holder because exitPdfPage and toggleOrientation both read and write
    // it.
    val isFullScreen = remember { mutableStateOf(false) }
    // The holder forms of these states are handed to ArxivPDFPageActions, while the delegated vars
    // are used here, so changes from either side recompose this page.
    val showEmailDialogState = remember { mutableStateOf(false) }
    var showEmailDialog by showEmailDialogState
    val isSendingEmailState = remember { mutableStateOf(false) }
    var isSendingEmail by isSendingEmailState
    // Starts true, so the first frame shows the spinner at 0% until a cached file or a download
    // update arrives.
    var isLoading by remember { mutableStateOf(true) }
    var progress by remember { mutableStateOf(0) }
    val activePdfFileState = remember { mutableStateOf<File?>(null) }
    var activePdfFile by activePdfFileState
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // These viewmodel flows drive the overlay drawn at the end of this composable.
    val isActionLoading by viewModel.isActionLoading.collectAsState()
    val currentMessage by viewModel.loadingMessage.collectAsState()
    val activity = context.findActivity()
    val scope = rememberCoroutineScope()

    // 兜底：离开页面时强制恢复竖屏
    DisposableEffect(Unit) {
        // onDispose runs however the page leaves composition, so portrait is restored even when
        // exitPdfPage was not the way out.
        onDispose {
            if (activity != null) {
                activity.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    // 拦截系统返回手势
    BackHandler {
        // Takes the same path as the top-bar back button, so a system back in landscape also
        // rotates before popping.
        exitPdfPage(activity, scope, navController, isFullScreen)
    }

    val downloadProgressMap by PdfDownloader.progressMap.collectAsState()

    // Empty when pdfInfo or its URL is null; the effect below then does nothing and the spinner
    // stays.
    val s3Url = viewModel.pdfInfo.value?.s3_url ?: ""
    // -1 means the downloader's map has no entry for this URL; the download is only started in
    // that case.
    val downloadProgress = downloadProgressMap[s3Url] ?: -1

    LaunchedEffect(s3Url) {
        if (s3Url.isNotBlank()) {
            // The name depends only on the URL's hashCode, so revisiting the same paper finds the
            // same file; the check after download must build the identical name.
            val cachedFile = File(context.cacheDir, "arxiv_${s3Url.hashCode()}.pdf")

            // 完整性校验
            if (isPdfValid(cachedFile)) {
                activePdfFile = cachedFile
                isLoading = false
            }
            // 仅在没下载任务且没文件时才启动下载（防止重复下载）
            else if (downloadProgress == -1) {
                // downloadProgress here is the value captured when this effect launched, so a
                // download already in the map for this URL is not started again.
                isLoading = true
                PdfDownloader.download(context, s3Url, cachedFile)
            }
        }
    }

    // Re-runs on every progress change. For example, 42 sets progress to 42 and keeps isLoading
    // true; 100 sets isLoading false and then validates the file.
    LaunchedEffect(downloadProgress) {
        if (downloadProgress in 0..100) {
            // 只在下载缓冲期更新进度条
            progress = downloadProgress
            isLoading = downloadProgress < 100
        }

        // A finished download is shown only if it validates; otherwise errorMessage is set, and it
        // wins in the when below.
        if (downloadProgress == 100) {
            // 下载完成后二次完整性校验
            val fileToRender = File(
                context.cacheDir,
                "arxiv_${s3Url.hashCode()}.pdf"
            )
            if (isPdfValid(fileToRender)) {
                activePdfFile = fileToRender
                isLoading = false
            } else {
                errorMessage = "文件解析失败"
                isLoading = false
            }
        }
    }

    val bgColor = MaterialTheme.colorScheme.background

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { exitPdfPage(activity, scope, navController, isFullScreen) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
                Spacer(modifier = Modifier.weight(1f))
                // Turning to landscape also hides the bottom chat bar, because the bar is shown
                // only when isFullScreen is false.
                IconButton(onClick = { toggleOrientation(activity, isFullScreen) }) {
                    Icon(Icons.Filled.Refresh, contentDescription = null)
                }
                // While sending, a spinner replaces the email, share and translate actions, so no
                // second send can start.
                if (isSendingEmail) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    with(ArxivPDFPageActions(context, viewModel, rootNavController, navController,
                        showEmailDialogState, activePdfFileState, isSendingEmailState)) {
                        invoke()
                    }
                }
            }
        },
        bottomBar = {
            if (!isFullScreen.value) {
                ChatEntryBar(
                    onClick = {
                        val f = activePdfFile
                        if (f != null && f.exists()) {
                            // Opens the guide route only when the cached file exists. The link
                            // passed is paperDetails.pdf, URL-encoded so it survives as a query
                            // argument; if that link is null, the tap does nothing.
                            viewModel.paperDetails.value?.pdf?.let { pdfLink ->
                                navController.navigate("guide?pdf_link=${Uri.encode(pdfLink)}")
                            }
                        } else {
                            Toast.makeText(
                                context,
                                R.string.pdf_not_found,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                )
            }
        },
        containerColor = bgColor
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            val file = activePdfFile
            val error = errorMessage
            // Order matters: an error overrides everything, then any loading state, and only then
            // are pages rendered.
            when {
                error != null -> Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error
                )

                file == null || isLoading -> Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(text = "$progress%")
                }

                else -> {
                    // 逐页渲染为位图，按屏幕宽度缩放
                    val pages by produceState(initialValue = emptyList<ImageBitmap>(), file) {
                        value = withContext(Dispatchers.IO) {
                            // Pages are scaled to screen width with their aspect ratio kept.
                            // Example: width 1080 and a 612×792 page give 1080*792/612 = 1397
                            // pixels high after integer division.
                            val width = context.resources.displayMetrics.widthPixels
                            // Every page is rendered into memory before any of them is shown.
                            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { pfd ->
                                PdfRenderer(pfd).use { renderer ->
                                    (0 until renderer.pageCount).map { index ->
                                        renderer.openPage(index).use { page ->
                                            val bitmap = Bitmap.createBitmap(
                                                width,
                                                width * page.height / page.width,
                                                Bitmap.Config.ARGB_8888
                                            )
                                            // The new bitmap starts transparent, so it is filled
                                            // with white first and transparent page areas do not
                                            // show the theme background.
                                            bitmap.eraseColor(android.graphics.Color.WHITE)
                                            // A null clip and a null transform render the whole
                                            // page stretched to the bitmap size.
                                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                            bitmap.asImageBitmap()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        items(pages) { page ->
                            Image(
                                bitmap = page,
                                contentDescription = null,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            }
        }
    }

    // Confirming closes the dialog, passes the address to Storage.saveEmail, and sends the current
    // file; the callback turns the top-bar spinner on and off.
    if (showEmailDialog) {
        EmailInputDialog(
            onDismiss = { showEmailDialog = false },
            onConfirm = { email -> showEmailDialog = false
                Storage.saveEmail(context, email)
                sendEmailDirect(context, viewModel, activePdfFile) { sending -> isSendingEmail = sending }
            }
        )
    }

    // Composed after the Scaffold, so it covers the whole page while a viewmodel action runs.
    if(isActionLoading){
        TranslationLoadingMask(currentMessage)
    }
}

/**
 * In landscape with a known activity, the page asks for portrait, then waits 220 ms on the page's
 * scope before refreshing insets and popping. In every other case it pops at once.
 */
internal fun exitPdfPage(
    activity: Activity?,
    scope: CoroutineScope,
    navController: NavController,
    isFullScreen: MutableState<Boolean>,
) {
    // 横屏时先转回竖屏，稍后再返回上一页
    if (activity != null && isFullScreen.value) {
        // Cleared first so the chat bar returns and the flag matches the portrait request.
        isFullScreen.value = false

        // 1. 先执行旋转（开启动画）
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        scope.launch {
            // 2. 给动画一点缓冲时间
            delay(220)

            // 3. 再请求系统栏变化并返回
            activity.window.decorView.requestApplyInsets()
            navController.popBackStack()
        }
    } else {
        navController.popBackStack()
    }
}

// ---- 旋转切换 ----


private fun toggleOrientation(activity: Activity?, isFullScreen: MutableState<Boolean>) {
    // Flips first and then reads the new value: false becomes true and requests landscape. With a
    // null activity, only the flag flips.
    isFullScreen.value = !isFullScreen.value
    activity?.requestedOrientation =
        if (isFullScreen.value) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

// ---- 直接发邮件 ----

internal fun sendEmailDirect(
    context: Context,
    viewModel: ArxivPaperDetailViewModel,
    activePdfFile: File?,
    setSending: (Boolean) -> Unit,
) {
    // With no usable file, it shows a toast and returns before setSending, so the spinner never
    // appears.
    if (activePdfFile == null || !activePdfFile.exists()) {
        Toast.makeText(
            context,
            R.string.pdf_not_found,
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    setSending(true)
    // 从 pdfInfo.s3_url 提取原始文件名
    val s3Url = viewModel.pdfInfo.value?.s3_url
    if (s3Url != null) {
        // The attachment name is the URL's last path segment: "2401.00001.pdf" is kept, while a
        // segment with no dot, or no segment at all, becomes "file.pdf".
        val rawName = Uri.parse(s3Url).lastPathSegment ?: "file.pdf"
        val fileName = if (rawName.contains('.')) rawName else "file.pdf"

        // The callback clears the sending flag and reports the result in a toast.
        AXPDFEmailManager.mailToLocalPDF(context, fileName, activePdfFile) { success ->
            setSending(false)
            Toast.makeText(
                context,
                context.getString(
                    if (success) R.string.email_send_success
                    else R.string.email_send_failed
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

// ---- 聊天入口栏 ----

@Composable
fun ChatEntryBar(onClick: () -> Unit) {
    // Not a real text field: a tappable pill that shows the placeholder text. Inset padding keeps
    // it above the navigation bar and the keyboard.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding(),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 8.dp
    ) {

        // Modifier order sets the layout. The first padding is the margin outside the pill, the
        // background and clickable cover the pill itself, and the last padding insets the text
        // inside the tappable area.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .background(
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                    RoundedCornerShape(50)
                )

                .clickable { onClick() }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text(
                text = stringResource(R.string.input_placeholder),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize =14.sp
            )

        }

    }
}

@Composable
fun TranslationLoadingMask(message: String) {
    // A half-transparent black layer over the whole screen, with a centered card holding a spinner
    // and the message.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .pointerInput(Unit) { /* 拦截点击，防止穿透 */ },
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .wrapContentHeight(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 3.dp
                )
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = message,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp
                    )
                )
            }
        }
    }
}
