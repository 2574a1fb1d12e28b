/*
 * Hosts a paper chat screen: a WebView shows the conversation, and native Compose controls send
 * text, run preset prompts, export and go back. On first composition the view model loads a local
 * HTML page, then the page is filled with the avatar, name, welcome line and any cached messages.
 * If there are no cached messages, the prompt at index 0 is sent. One remembered isLoading flag
 * ties the request callbacks to the send/pause button, and leaving the screen cancels any running
 * request.
 */
package com.peltatix.arxivchat

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.utils.exportMarkdownToFile
import com.peltatix.arxivchat.viewmodel.ArxivChatViewModel
import com.peltatix.arxivchat.viewmodel.ThemeViewModel

/**
 * The theme view model only decides dark or light for the web content. The chat view model owns
 * the WebView, the messages and the requests. The nav controller is used only to pop back after
 * saving.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArxivChatPage(
    themeViewModel: ThemeViewModel,
    viewModel: ArxivChatViewModel,
    navController: NavController
) {
    // True while a prompt or chat request is running. Every request's two callbacks and every
    // cancel callback set it back to false, and the send button reads it to choose between sending
    // and pausing.
    var isLoading by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // 主题状态
    var welcomeMessage = stringResource(id = R.string.welcome_message)
    // Collected as state, so a theme change recomposes the page and recomputes isDarkTheme below.
    val themeMode by themeViewModel.themeMode.collectAsState()
    // System follows the device setting at composition time, while Dark and Light force the value
    // regardless of the device.
    val isDarkTheme = when (themeMode) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Dark -> true
        ThemeMode.Light -> false
    }

    // 状态
    var userInput by remember { mutableStateOf("") }
    // Keyed on isDarkTheme, so the provider lambda is recreated only when the theme actually flips
    // and stays the same object across other recompositions.
    val isDarkThemeProvider = remember(isDarkTheme) { { isDarkTheme } }
    // Called on every recomposition. The next line force-unwraps webView and throws
    // NullPointerException if this call has not left it set.
    viewModel.ensureWebView(isDarkThemeProvider)
    val webView = viewModel.webView!!

    // The safe-call chain falls back to an empty list when settings, prompts or the user list are
    // missing, so the prompt row below then shows no cards.
    val userPrompts = SettingsManager.appSettings?.settings?.aiChatPrompts?.user ?: emptyList()
    // 页面生命周期
    LaunchedEffect(Unit) {

        // 首次加载 HTML
        viewModel.loadLocalHtml(
            activity = context,
            fileName = "chatList.html",
            isDarkProvider = { isDarkTheme },
        ) {
            // 设置助手头像
            val base64Url =
                ArxivChatViewModel.bitmapToBase64DataUri(R.drawable.chat_ic, context)
            // These scripts are issued only inside the completion lambda given to loadLocalHtml,
            // so the page functions they call are expected to exist by then. The avatar drawable
            // is passed as a data URI string.
            viewModel.webView?.evaluateJavascript(
                "window.setAssistantAvatar('$base64Url');",
                null
            )

            // 设置助手名称
            val assistantName = context.getString(R.string.app_name)
            // The display name comes from the app_name string resource and is placed inside single
            // quotes in the script.
            viewModel.webView?.evaluateJavascript(
                "window.setAssistantName('$assistantName');",
                null
            )

            //加载欢迎语
            viewModel.webView?.evaluateJavascript(
                "addMessageFromiOS('${welcomeMessage}', 'system');",
                null
            )

            //从数据库加载数据
            viewModel.loadCachedMessages { messages ->
                if (messages.isNotEmpty()) {
                    // History is replayed in list order. For example, cached roles [user,
                    // assistant] produce one addMessageFromiOS call with 'user', then one
                    // loadMessages call.
                    messages.forEach { msg ->
                        val text = viewModel.jsString(msg.content)
                        // The jsString output is inserted as it is, with no extra quotes, unlike
                        // the welcome message above. Roles other than the three listed map to
                        // null.
                        val jsCall = when (msg.role) {
                            "system" -> "addMessageFromiOS($text, 'system');"
                            "user" -> "addMessageFromiOS($text, 'user');"
                            "assistant" -> "loadMessages($text);"
                            else -> null
                        }
                        // A null call is skipped, so messages with unknown roles are dropped from
                        // the display without error.
                        jsCall?.let { viewModel.webView?.evaluateJavascript(it, null) }
                    }

                } else {
                    // With no history, the page starts a conversation by itself with the prompt at
                    // index 0. Both callbacks clear the loading flag whether the request succeeds
                    // or fails.
                    isLoading = true
                    viewModel.sendPrompt(
                        index = 0,
                        { isLoading = false },
                        { isLoading = false }
                    )
                }
            }
        }
    }

    // Runs once when the page leaves composition. Any request still running is cancelled so it
    // does not keep writing into the shared WebView after the page is gone.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.cancelCurrentRequest {
                isLoading = false
            }
        }
    }
    // UI
    Scaffold(
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
        topBar = {
            TopAppBar(
                title = { Text("论文对话") },

                navigationIcon = {
                    IconButton(onClick = {
                        viewModel.saveMessage {
                            // Navigation happens inside saveMessage's callback, so the back action
                            // waits for the save to report back before leaving.
                            navController.popBackStack()
                        }
                    },
                    ){
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                actions = {
                    IconButton(onClick = {
                        viewModel.getMarkdownFromWebView { content ->
                            if (content.isEmpty()) {
                                // An empty export produces only a toast and writes no file.
                                Toast.makeText(context, "对话为空，无法导出", Toast.LENGTH_SHORT).show()
                            } else {
                                // A non-empty Markdown string from the WebView is handed to the
                                // file export helper with the current context.
                                exportMarkdownToFile(context, content)

                            }
                        }
                    }) {
                        Icon(imageVector = Icons.Default.IosShare, contentDescription = "展开")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        content = { innerPadding ->

            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
            ) {

                // The factory returns the view model's existing WebView instead of building one,
                // so the same instance and its loaded page are reused. Weight 1 gives it all
                // height not taken by the prompt row and the input row.
                AndroidView(
                    factory = { webView },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
                // A horizontally scrolling row with one card per configured user prompt, spaced
                // 8dp apart.
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 8.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {

                    // The card's position in `userPrompts` is passed as `index`, so reordering
                    // the configured prompts changes which prompt each card sends.
                    items(userPrompts.size) { index ->
                        val prompt = userPrompts[index]

                        // Width is bounded between 100dp and 300dp, so short titles do not make
                        // tiny cards and long ones do not fill the screen.
                        Card(
                            modifier = Modifier
                                .widthIn(min = 100.dp, max = 300.dp)
                                .clickable {
                                    // isLoading is set to true after sendPrompt returns, not
                                    // before the call.
                                    viewModel.sendPrompt(
                                        index = index,
                                        { isLoading = false },
                                        { isLoading = false }
                                    )
                                    isLoading = true
                                }
                        ) {
                            Column(
                                modifier = Modifier.padding(12.dp)
                            ) {
                                Text(
                                    text = prompt.title,
                                    fontFamily = FontManager.sourceHanSerifCN,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                // Puts a fixed 4dp gap between the title and the one-line
                                // description.
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = prompt.desc,
                                    fontFamily = FontManager.sourceHanSerifCN,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,  // 超出省略
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }

                // imePadding lifts the input row above the soft keyboard when the keyboard is
                // shown.
                Row(
                    modifier = Modifier
                        .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 12.dp)
                        .imePadding()
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // A controlled field: every keystroke writes userInput, and the send path
                    // clears it.
                    TextField(
                        value = userInput,
                        onValueChange = { userInput = it },
                        placeholder = { Text("输入问题或想法") },
                        modifier = Modifier.weight(1f)
                    )

                    // A single button toggles its role with isLoading. While a request runs it
                    // cancels the request, and otherwise it sends the typed text.
                    IconButton(
                        onClick = {
                            if (isLoading) {
                                // ⏸ 暂停请求
                                viewModel.cancelCurrentRequest {
                                    isLoading = false
                                }
                            } else {
                                // ▶️ 发送消息
                                viewModel.sendMessageFromChat(
                                    msg = userInput,
                                    { isLoading = false },
                                    { isLoading = false }
                                )
                                // The text was already handed to sendMessageFromChat, so clearing
                                // the field here does not affect the message being sent.
                                userInput = ""
                                isLoading = true
                            }
                        },

                    ) {
                        // The icon reflects the same isLoading flag as the click handler, so Pause
                        // is shown exactly when a click would cancel.
                        if (isLoading) {
                            Icon(
                                imageVector = Icons.Default.Pause,
                                contentDescription = "暂停"
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Default.Send,
                                contentDescription = "发送"
                            )
                        }

                    }
                }
            }
        }
    )
}
