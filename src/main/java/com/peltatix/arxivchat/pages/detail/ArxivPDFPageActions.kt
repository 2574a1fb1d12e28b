/*
 * Builds the three top-bar action buttons of the PDF page: email, share and translate. Each button
 * reads state passed in by the caller: the email-dialog flag, the downloaded PDF file and the
 * sending flag. It also reads the view model's pdfInfo and paperDetails, so a button only acts
 * once those values are filled. Email falls back to a dialog when no address is stored.
 * Translation runs a usage check before it creates a task and navigates.
 */
package com.peltatix.arxivchat.pages.detail

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.peltatix.arxivchat.network.AXNonMemberUsageLimiter
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.utils.sharePdf
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel
import java.io.File

// Top actions (email/share/translate)
internal class ArxivPDFPageActions(
    private val context: Context,
    private val viewModel: ArxivPaperDetailViewModel,
    private val rootNavController: NavController,
    private val navController: NavController,
    private val showEmailDialog: MutableState<Boolean>,
    private val pdfFile: MutableState<File?>,
    private val isSendingEmail: MutableState<Boolean>
) {
    /**
     * Declared on RowScope so it can only be called inside a row slot such as TopAppBar actions;
     * callers reach it with with(instance) { invoke() }.
     */
    @Composable
    fun RowScope.invoke() {
        // 1) 邮件
        IconButton(onClick = {
            val email = com.peltatix.arxivchat.room.utils.Storage.getEmail(context)
            if (!email.isNullOrBlank()) {
                // A stored non-blank address skips the dialog, and sendEmailDirect gets a setter
                // so it can write its sending state into isSendingEmail.
                sendEmailDirect(context, viewModel, pdfFile.value) { isSendingEmail.value = it }
            } else {
                // A null or blank address raises the flag, and ArxivPDFPageContent then shows the
                // dialog that collects an address and sends.
                showEmailDialog.value = true
            }
        }) {
            Icon(Icons.Outlined.Email, contentDescription = "Send to Email")
        }
        // 2) 分享
        IconButton(onClick = {
            val s3Url = viewModel.pdfInfo.value?.s3_url
            if (s3Url != null) {
                // The share name is the URL's last path segment if it contains a dot. For example,
                // ".../2401.12345.pdf" keeps "2401.12345.pdf", while ".../paper" or a missing
                // segment becomes "file.pdf".
                val name = android.net.Uri.parse(s3Url).lastPathSegment?.let { if (it.contains('.')) it else "file.pdf" } ?: "file.pdf"
                val file = pdfFile.value
                // Sharing needs the local file, so a null or deleted file shows a toast instead. A
                // null s3Url makes the tap do nothing.
                if (file != null && file.exists()) {
                    sharePdf(context, file, name)
                } else {
                    android.widget.Toast.makeText(context, com.peltatix.arxivchat.R.string.pdf_not_found, android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }) {
            Icon(Icons.Outlined.Share, contentDescription = "Share PDF")
        }
        // 3) 翻译
        IconButton(onClick = {
            val s3Url = viewModel.pdfInfo.value?.s3_url
            val title = viewModel.paperDetails.value?.title
            if (s3Url != null && title != null) {
                // 检查非会员使用限制
                val canUse = AXNonMemberUsageLimiter.canUsePDFTranslation(s3Url, ArxivMemberShipManager.isVip())
                // A false result opens the pay route on the root graph rather than on the nested
                // navController.
                if (!canUse) {
                    rootNavController.navigate("pay")
                } else {
                    viewModel.createTranslation(s3Url, title) { success, errorMessage, translation ->
                        if (success && translation != null) {
                            // launchSingleTop keeps a second translate_history entry from stacking
                            // when that screen is already on top.
                            navController.navigate("translate_history") {
                                launchSingleTop = true
                            }
                        } else {
                            android.widget.Toast.makeText(context, errorMessage ?: "创建任务失败，请稍后重试", android.widget.Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } else {
                // The URL is checked before the title, so when both are null the URL message is
                // the one shown.
                val msg = if (s3Url == null) "无法获取 PDF 下载地址" else if (title == null) "无法获取论文标题" else "参数缺失"
                android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
            }
        }) {
            Icon(Icons.Filled.Translate, contentDescription = "PDF 翻译")
        }
    }
}
