/*
 * Shows a consent dialog that stays open until one of its two buttons is pressed. Agreeing saves
 * consent through Storage, hides the dialog and calls onAgree. Rejecting only hides it and calls
 * onReject, so nothing is stored. Two underlined spans in the body carry string annotations;
 * tapping either one opens LocalWebViewActivity with a local HTML file name in the "file" extra.
 */
package com.peltatix.arxivchat.dialog

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.peltatix.arxivchat.room.utils.Storage

@Composable
fun PrivacyPolicyDialog(activity: ComponentActivity, onAgree: () -> Unit, onReject: () -> Unit = {}) {
    val context = LocalContext.current
    // Remembered state that starts true; once a button sets it false, the dialog leaves
    // composition and stays hidden for as long as this composable remains in composition.
    var showDialog by remember { mutableStateOf(true) }

    // 深色模式检测
    val isDarkTheme = isSystemInDarkTheme()
    // These colors are recomputed on every recomposition, so the dialog follows a theme change
    // while it is open.
    val backgroundColor = if (isDarkTheme) Color(0xFF1C1C1E) else Color.White
    val textColor = if (isDarkTheme) Color.White else Color.Black
    val linkColor = if (isDarkTheme) Color(0xFF64B5F6) else Color(0xFF2196F3)

    if (showDialog) {
        AlertDialog(
            onDismissRequest = { /* 必须点击按钮才可关闭 */ },
            confirmButton = {
                TextButton(onClick = {
                    Storage.setPrivacyAgreed(context, true)
                    showDialog = false
                    onAgree()
                }) { Text("同意", color = linkColor) }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false; onReject() }) {
                    Text("拒绝", color = Color.Gray)
                }
            },
            title = { Text("隐私政策与用户协议", color = textColor, fontWeight = FontWeight.Bold) },
            text = {
                val annotated = buildAnnotatedString {
                    // Every pushStyle or pushStringAnnotation here is closed by a matching pop, so
                    // each span covers only the text appended between them.
                    pushStyle(SpanStyle(color = textColor))
                    append("欢迎使用学术猫App！我们非常重视您的隐私与数据安全。请在使用前仔细阅读并同意以下内容：\n\n")
                    append("您可以点击查看 ")
                    pop()
                    // The tap handler looks up annotations at the exact tapped offset, so only
                    // taps inside 《隐私政策》 or 《用户协议》 find a tag; taps on plain text find none and do
                    // nothing.
                    pushStringAnnotation(tag = "privacy", annotation = "privacy_local")
                    pushStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline))
                    append("《隐私政策》")
                    // Pops run in reverse push order: the link style first, then the annotation.
                    pop()
                    pop()
                    append(" 与 ")
                    pushStringAnnotation(tag = "agreement", annotation = "agreement_local")
                    pushStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline))
                    append("《用户协议》")
                    pop()
                    pop()
                    pushStyle(SpanStyle(color = textColor))
                    append("，以了解我们如何收集、使用、存储和保护您的信息。")
                    pop()
                }
                ClickableText(
                    text = annotated,
                    onClick = { offset ->
                        annotated.getStringAnnotations(start = offset, end = offset).firstOrNull()?.let { ann ->
                            val intent = Intent(activity, LocalWebViewActivity::class.java)
                            // 传递本地html文件名
                            intent.putExtra(
                                "file",
                                when (ann.tag) {
                                    "privacy" -> "privacy_policy.html"
                                    "agreement" -> "user_agreement.html"
                                    else -> "privacy_policy.html"
                                }
                            )
                            // The activity is started while the dialog stays open, so the user
                            // returns to the same unanswered dialog.
                            activity.startActivity(intent)
                        }
                    }
                )
            },
            containerColor = backgroundColor
        )
    }
}
