// Stand-in for compose-markdown's MarkdownText (not served here): only the parameters the app
// passes, rendered by the served markwon library into a TextView.
package dev.jeziellago.compose.markdowntext

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.viewinterop.AndroidView
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.core.MarkwonTheme

@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    linkColor: Color = Color.Unspecified,
    truncateOnTextOverflow: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = TextStyle.Default,
    enableUnderlineForLink: Boolean = true,
    onLinkClicked: ((String) -> Unit)? = null,
) {
    val context = LocalContext.current
    val markwon = remember(linkColor, enableUnderlineForLink, onLinkClicked) {
        // Only core Markwon and one theme plugin are built here, so tables, strikethrough, images
        // and other extensions stay unrendered, unlike compose-markdown, which registers plugins
        // for them.
        Markwon.builder(context).usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureTheme(builder: MarkwonTheme.Builder) {
                if (linkColor != Color.Unspecified) builder.linkColor(linkColor.toArgb())
                builder.isLinkUnderlined(enableUnderlineForLink)
            }

            override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                onLinkClicked?.let { click -> builder.linkResolver { _: View, link: String -> click(link) } }
            }
        }).build()
    }
    AndroidView(
        factory = { TextView(it) },
        modifier = modifier,
        update = { view ->
            if (style.color != Color.Unspecified) view.setTextColor(style.color.toArgb())
            if (style.fontSize.isSp) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize.value)
            if (style.lineHeight.isSp && style.fontSize.isSp) view.setLineSpacing(0f, style.lineHeight.value / style.fontSize.value)
            view.maxLines = maxLines
            view.ellipsize = if (truncateOnTextOverflow) TextUtils.TruncateAt.END else null
            markwon.setMarkdown(view, markdown)
        },
    )
}
