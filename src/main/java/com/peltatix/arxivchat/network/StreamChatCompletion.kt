/*
 * Streams a chat completion as a cold flow of text fragments. It builds a request from the user
 * and system prompts and takes the model and URL from app settings when they are set. It then
 * reads the server-sent-event body line by line, parses each data line as JSON and emits the first
 * choice's delta content. A failed HTTP status throws IOException before anything is emitted, and
 * the body source is closed however reading ends.
 */
package com.peltatix.arxivchat.network

import com.peltatix.arxivchat.model.ChatMessage
import com.peltatix.arxivchat.model.ChatRequest
import com.peltatix.arxivchat.model.ChatStreamResponse
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun DataRepository.chatCompletionStream(userPrompt: String, systemPrompt: String): Flow<String> = flow {
    val gson = Gson()
    val messages = listOf(
        ChatMessage("user", userPrompt),
        ChatMessage("system", systemPrompt)
    )
    val defaultmodel = "YOUR_MODEL_ENDPOINT_ID"
    val model = SettingsManager.getAppSettings()?.settings?.aiModel?.model?: defaultmodel
    val request = ChatRequest(
        model = model,
        messages = messages,
        stream = true,
        temperature = 0.5
    )
    var url = ApiClient.chatUrl; // 覆盖默认模型url
    // The URL override comes from the zh section, not the settings section the model came from,
    // and replaces ApiClient.chatUrl only when present.
    SettingsManager.getAppSettings()?.zh?.aiModel?.url?.let {
        url = it
    }
    val response = streamApiService.chatCompletionStream(url, request)

    if (!response.isSuccessful || response.body() == null) {
        throw IOException("HTTP error: ${response.code()}")
    }

    val source = response.body()!!.source()

    try {
        while (true) {
            // The check runs once per line, so a cancellation while readUtf8Line waits takes
            // effect only after the next line arrives or the stream ends.
            if (!currentCoroutineContext().isActive) {
                println("🔹 检测到取消，停止读取流")
                break
            }

            val line = source.readUtf8Line() ?: break
            // Blank separator lines and any non-data fields are skipped.
            if (!line.startsWith("data: ")) continue

            val data = line.removePrefix("data: ").trim()
            if (data == "[DONE]") break

            // A malformed chunk is logged and skipped, and reading continues. Only the parse is
            // guarded: what emit throws (a collector's error or cancellation) ends the flow.
            val streamResponse = try {
                gson.fromJson(data, ChatStreamResponse::class.java)
            } catch (e: Exception) {
                println("解析失败: $line")
                null
            }
            // Chunks with no choices or a null content emit nothing.
            streamResponse?.choices?.firstOrNull()?.delta?.content?.let {
                emit(it)
            }
        }
    } finally {
        source.close()
    }
}
