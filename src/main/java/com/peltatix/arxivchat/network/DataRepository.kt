/*
 * Turns calls on the ApiService instances held by ApiClient into plain results for the screens:
 * paper lists and details, PDF links and text, user and follow state, paper votes, translations,
 * AI summaries, payment orders and push subscriptions. There are two error styles. List and detail
 * fetchers catch exceptions, log them and return null, an empty list or a fallback value. User,
 * follow, favorite and recommendation calls throw, so their callers must catch. Many methods read
 * the raw body as a string and parse it with org.json, and they accept a reply only when its JSON
 * "status" is 200 as well as the HTTP status being a success. Both chat methods send to a URL from
 * SettingsManager, or to ApiClient.chatUrl when no setting is present.
 */
package com.peltatix.arxivchat.network

import android.util.Log
import com.peltatix.arxivchat.model.ArxivPaperResponse
import com.peltatix.arxivchat.model.ArxivResponse
import com.peltatix.arxivchat.model.ArxivTranslateResponse
import com.peltatix.arxivchat.model.ArxivUserResponse
import com.peltatix.arxivchat.model.ChatMessage
import com.peltatix.arxivchat.model.ChatRequest
import com.peltatix.arxivchat.model.ChatStreamResponse
import com.peltatix.arxivchat.model.TranslateRequestBody
import com.peltatix.arxivchat.model.TranslateTask
import com.peltatix.arxivchat.model.UserOpt
import com.peltatix.arxivchat.utils.isDeviceInChina
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONException
import org.json.JSONObject

class DataRepository {

    /**
     * Main service, used for every JSON endpoint except chat, PDF mirror lookups and PDF text
     * extraction.
     */
    val apiService: ApiService = ApiClient.apiService

    /**
     * Used only by the two chat methods; chatCompletionStream depends on it to hand the body over
     * while it is still arriving.
     */
    val streamApiService: ApiService = ApiClient.streamApiService

    /**
     * Serves both the mirror URL lookup in fetchPDFFileUrl and the fallback text parse in
     * fetchTextFromPeltatix.
     */
    val pdfApiService: ApiService = ApiClient.pdfService

    /**
     * Used only by fetchTextFromJina, the first text source tried by fetchPDFText.
     */
    val jinaService: ApiService = ApiClient.jinaService

    /**
     * 加载指定页码的论文
     */
    suspend fun fetchData(page: Int, cat: String?, subject: String?): ArxivResponse? {
        return try {
            // The page size is fixed at 50. An HTTP error and a thrown exception both end in null,
            // so the caller cannot tell a failure from an empty body.
            val response =apiService.getListWithCat(50, page, cat, subject)
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    /**
     * 使用搜索 API 加载指定页码的论文
     */
    suspend fun fetchSearchData(page: Int, cat: String?, key: String?): ArxivResponse? {
        return try {
            // Same contract as fetchData, but it queries the search endpoint with a keyword.
            val response = apiService.searchWithCat(50, page, cat, key)
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    /**
     * 获取随机论文
     */
    suspend fun fetchFindPapers(page: Int, cat: String?): ArxivResponse? {
        return try {
            // Same null-on-failure contract, with a fixed page size of 50.
            val response = apiService.getRandomPapers(50, page, cat)
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    //热点
    suspend fun fetchHotPapers(page: Int): ArxivResponse? {
        return try {
            // Hot papers take no category, only the page, with a fixed page size of 50.
            val response = apiService.getHotPapers(50, page)
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    /**
     * 获取论文详情
     */
    suspend fun getPaperDetail(cat: String, id: Int): ArxivPaperResponse? {
        return try {
            // The numeric id is sent as a string, and it is passed before cat, which is the
            // reverse of this method's parameter order.
            val response = apiService.getDetail( id.toString(), cat)
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call for paper detail: ${e.message}", e)
            null
        }
    }

    /**
     * 获取 PDF 文件地址，国内设备优先使用镜像地址
     */
    suspend fun fetchPDFFileUrl(pdf: String): String {
        // pdf is appended directly to the host, so it must be a path relative to
        // ApiClient.arxivHost.
        val originUrl = "${ApiClient.arxivHost}$pdf"

        // Outside China no request is made, and the direct link is returned straight away.
        if (!isDeviceInChina()) {
            return originUrl
        }

        return try {
            val response = pdfApiService.getPdfOnlyUrl(originUrl, 1)
            val s3Url = response.s3_url
            // A null or empty mirror URL falls back to the direct link, so this method always
            // yields a usable string.
            if (s3Url.isNullOrEmpty()) {
                originUrl
            } else {
                s3Url
            }
        } catch (e: Exception) {
            // Any failure of the mirror lookup also falls back to the direct link instead of
            // throwing.
            Log.e("AXPDFService", "CN PDF url fetch failed", e)
            originUrl
        }
    }

    /**
     * 获取 PDF 全文文本，先尝试 Jina，失败后使用 PDF 服务解析
     */
    suspend fun fetchPDFText(pdf: String): String? {
        val url = "${ApiClient.arxivHost}$pdf"
        // The second source runs only when the first yields null, which happens on blank text or
        // an exception. If both sources fail, the result is null.
        return fetchTextFromJina(url) ?: fetchTextFromPeltatix(url)
    }


    private suspend fun fetchTextFromJina(originUrl: String): String? {
        return try {
            // The full origin URL, host included, is appended to the Jina prefix rather than
            // passed as a parameter.
            val jinaUrl = "${ApiClient.jinaUrl}$originUrl"
            val text = jinaService.getTextFromJina(jinaUrl)
            // Blank text counts as failure, so the PDF service is tried next instead of returning
            // an empty document.
            text.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            Log.e("AXPDFService", "Jina fetch failed for $originUrl", e)
            null
        }
    }

    private suspend fun fetchTextFromPeltatix(pdfUrl: String): String? {
        return try {
            val response = pdfApiService.getPdfText(pdfUrl)
            // fullText may itself be null, which makes fetchPDFText return null.
            response.fullText
        } catch (e: Exception) {
            Log.e("AXPDFService", "PDF text parse failed", e)
            null
        }
    }


    /**
     *微信登录
     */
    suspend fun fetchUserInfo(code: String): ArxivUserResponse? {
        return try {
            val response = apiService.getWechatLoginInfo(code)
            // A return inside the try leaves the whole function with null; it does not just leave
            // the block.
            if (!response.isSuccessful) {
                Log.e("API_ERROR", "Response not successful: ${response.code()}")
                return null
            }

            // The body can be read only once, so it is turned into a string here and parsed from
            // that string.
            val bodyStr = response.body()?.string()
            if (bodyStr.isNullOrEmpty()) {
                Log.e("API_ERROR", "Response body is null or empty")
                return null
            }

            val json = JSONObject(bodyStr)
            // A missing status reads as -1, and a non-200 status is rejected like an HTTP failure.
            val status = json.optInt("status", -1)
            if (status != 200) {
                Log.e("API_ERROR", "Unexpected status: $status")
                return null
            }

            val data = json.optJSONObject("data") ?: return null

            // get throws JSONException when headimgurl is absent; the catch below turns that into
            // a null result.
            val avatarUrl = data.get("headimgurl")
            val map = mutableMapOf<String, Any>()
            // Copies every field of the login data into a mutable map, so the whole profile is
            // forwarded unchanged.
            for (key in data.keys()) {
                val value = data.opt(key)
                if (value != null) {
                    map[key] = value
                }
            }
            // Adds the avatar under a second key. The map then carries both headimgurl and
            // avatar_url with the same value.
            map["avatar_url"] = avatarUrl
            // Login takes two requests: the value returned is the server's reply to the profile
            // update. If the update throws, the catch turns that into null.
            updateUserInfo(map)

        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    /**
     * Throws on an HTTP error or an empty body instead of returning null. This is how
     * fetchUserInfo's failures end up in its own catch.
     */
    suspend fun updateUserInfo(params: Map<String, Any?>): ArxivUserResponse {
        val response = apiService.updateUserInfo(params)
        if (!response.isSuccessful) throw Exception("Error ${response.code()}")
        return response.body() ?: throw Exception("Empty response")
    }

    /**
     * Throws on an HTTP error or an empty body, so callers must catch.
     */
    suspend fun getUserInfo(): ArxivUserResponse {
        val response = apiService.getUserInfo()
        if (!response.isSuccessful) {
            throw Exception("Error ${response.code()}")
        }
        return response.body() ?: throw Exception("Empty response")
    }


    /**
     * The request sends perPage first and page second, and it throws instead of returning null.
     */
    suspend fun getFollowedPapers(page: Int, perPage: Int = 50): ArxivResponse {
        val response = apiService.getFollowedPapers(perPage, page)

        if (!response.isSuccessful) {
            throw Exception("Error ${response.code()}")
        }

        return response.body() ?: throw Exception("Empty response")
    }

    /**
     * Unlike getFollowedPapers, page is sent before perPage here. Keep this order if either side
     * changes.
     */
    suspend fun getAuthorPapers(page: Int, perPage: Int = 50, authorName: String): ArxivResponse {
        val response = apiService.getAuthorPapers(page, perPage, authorName)

        if (!response.isSuccessful) {
            throw Exception("Error ${response.code()}")
        }

        return response.body() ?: throw Exception("Empty response")
    }

    /**
     * 获取是否已关注作者
     * @param authorId 作者ID
     * @return 是否已关注
     */
    suspend fun getAuthorFollowStatusRaw(authorId: Int): Boolean {
        val response = apiService.getAuthorFollowStatus(authorId)
        if (response.isSuccessful) {
            // A missing body throws, but a body without a data object reads as not following.
            val body = response.body()?.string() ?: throw Exception("Empty response")
            val json = JSONObject(body)
            val data = json.optJSONObject("data") ?: return false
            // A missing or non-boolean is_following also yields false.
            return data.optBoolean("is_following", false)
        } else {
            throw Exception("HTTP error ${response.code()}")
        }
    }

    /**
     * 关注或取消关注作者
     * @param authorId 作者ID
     * @return 请求是否成功
     */
    @Throws(IOException::class, JSONException::class)
    suspend fun postFollowAuthorRaw(authorId: Int, isFollowing: Boolean): Boolean {
        // The map is sent as the request parameters, so the server gets the wanted follow state,
        // not a toggle.
        val params = mapOf("author_id" to authorId, "is_following" to isFollowing)
        val response = apiService.followAuthor(params)
        if (response.isSuccessful) {
            val body = response.body()?.string() ?: throw Exception("Empty response")
            // A JSON status other than 200 gives false, while an HTTP error throws. Callers must
            // handle both outcomes.
            return JSONObject(body).optInt("status", -1) == 200
        } else {
            throw Exception("HTTP error ${response.code()}")
        }
    }


    suspend fun translate(detail_link: String, des: String, target_lang: String): ArxivTranslateResponse? {
        return try {
            // TranslateRequestBody takes the text first, then the link, then the language, which
            // differs from this method's parameter order.
            val request = TranslateRequestBody(des, detail_link, target_lang)
            val response = apiService.translate(request)
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception gives null, like an HTTP error; the log tag text is shared with
            // getPaperDetail.
            Log.e("API_EXCEPTION", "Exception during API call for paper detail: ${e.message}", e)
            null
        }
    }

    /**
     * Sets or clears the favorite flag and returns the paper's counters afterwards. A failure at
     * any step throws.
     */
    suspend fun favoritePaper(isFavorite: Boolean, paperId: Int, secondCat: String): UserOpt {
        val params = mapOf(
            "paper_id" to paperId,
            "secondCat" to secondCat,
            "is_favorite" to isFavorite
        )
        val response = apiService.favoritePaper(params)
        if (response.isSuccessful) {
            val bodyStr = response.body()?.string() ?: throw Exception("Empty response")
            val json = JSONObject(bodyStr)

            val status = json.optInt("status", -1)
            // An HTTP success with a JSON status other than 200 is still an error here.
            if (status != 200) throw Exception("API error status: $status")
            val data = json.optJSONObject("data") ?: throw Exception("Missing data object")
            // The values are positional, so their order must match UserOpt's constructor. Missing
            // counts read as 0 and missing flags as false.
            return UserOpt(
                data.optInt("down_count", 0),
                data.optBoolean("is_down", false),
                data.optBoolean("is_favorite", false),
                data.optBoolean("is_read", false),
                data.optBoolean("is_up", false),
                data.optInt("up_count", 0)
            )
        } else {
            throw Exception("HTTP error ${response.code()}")
        }
    }

    /**
     * Sends is_up with the same map shape as favoritePaper. Unlike favoritePaper, every failure
     * path returns null instead of throwing.
     */
    suspend fun upPaper(isUp: Boolean, paperId: Int, secondCat: String): UserOpt? {
        val params = mapOf(
            "paper_id" to paperId,
            "secondCat" to secondCat,
            "is_up" to isUp
        )
        return try {
            val response = apiService.favoritePaper(params)
            if (response.isSuccessful) {
                val bodyStr = response.body()?.string()
                if (bodyStr != null) {
                    val json = JSONObject(bodyStr)
                    // optInt without a fallback reads a missing status as 0, so such a reply
                    // yields null.
                    if (json.optInt("status") == 200) {
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            UserOpt(
                                data.optInt("down_count"),
                                data.optBoolean("is_down"),
                                data.optBoolean("is_favorite"),
                                data.optBoolean("is_read", false),
                                data.optBoolean("is_up"),
                                data.optInt("up_count")
                            )
                        } else null
                    } else null
                } else null
            } else null
        } catch (e: Exception) {
            Log.e("up", "Exception: ${e.message}")
            null
        }
    }

    /**
     * Mirror of upPaper for the is_down flag, with the same null-on-any-failure behavior.
     */
    suspend fun downPaper(isDown: Boolean, paperId: Int, secondCat: String): UserOpt? {
        val params = mapOf(
            "paper_id" to paperId,
            "secondCat" to secondCat,
            "is_down" to isDown
        )
        return try {
            val response = apiService.favoritePaper(params)
            if (response.isSuccessful) {
                val bodyStr = response.body()?.string()
                if (bodyStr != null) {
                    val json = JSONObject(bodyStr)
                    if (json.optInt("status") == 200) {
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            UserOpt(
                                data.optInt("down_count"),
                                data.optBoolean("is_down"),
                                data.optBoolean("is_favorite"),
                                data.optBoolean("is_read", false),
                                data.optBoolean("is_up"),
                                data.optInt("up_count")
                            )
                        } else null
                    } else null
                } else null
            } else null
        } catch (e: Exception) {
            Log.e("down", "Exception: ${e.message}")
            null
        }
    }


    /**
     * Returns the text of the reply's data field. If data holds an object, optString gives that
     * object's JSON text for the caller to parse.
     */
    suspend fun fetchSettingsData(): String? {
         return try {
            val response = apiService.settings()
            if (!response.isSuccessful) {
                Log.e("API_ERROR", "Settings request failed: ${response.code()} ${response.message()}")
                return null
            }
            val jsonContent = response.body()?.string() ?: return null
            val json = JSONObject(jsonContent)
            // A missing data key gives the null fallback.
            json.optString("data", null)
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call for settings: ${e.message}", e)
            null
        }
    }

    suspend fun fetchFavoritePapers(page: Int): ArxivResponse? {
        return try {
            // Unlike the other list fetchers, an HTTP error is logged with its code before null is
            // returned.
            val response = apiService.getFavoritePapers(50, page)
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.e("API_ERROR", "API call failed with code: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    suspend fun fetchReadHistoryPapers(page: Int): ArxivResponse? {
        return try {
            // Same contract as fetchFavoritePapers, with a fixed page size of 50.
            val response = apiService.getReadHistoryPapers(50, page)
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.e("API_ERROR", "API call failed with code: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    /**
     * Builds a cold flow, so nothing is sent until a collector starts, and each collection sends
     * its own request.
     */
    fun chatCompletionStream(userPrompt: String, systemPrompt: String): Flow<String> = flow {
        val messages = listOf(
            ChatMessage(role = "system", content = systemPrompt),
            ChatMessage(role = "user", content = userPrompt)
        )

        // stream = true asks the server to send the answer in pieces, which the loop below reads
        // line by line.
        val request = ChatRequest(
            model = "YOUR_MODEL_ENDPOINT_ID",
            messages = messages,
            temperature = 0.5,
            stream = true
        )

        val appSettings = SettingsManager.getAppSettings()
        // A null at any step of the settings chain, including settings that were never loaded,
        // falls back to ApiClient.chatUrl.
        val zhUrl = appSettings?.zh?.aiModel?.url ?: ApiClient.chatUrl


        // The @Streaming call hands the body over as it arrives, so each line is shown while the
        // answer is still being written.
        val response = streamApiService.chatCompletionStream(zhUrl, request)

        // An HTTP error reaches the collector as an IOException thrown from collect.
        if (!response.isSuccessful || response.body() == null) {
            throw IOException("HTTP error: ${response.code()}")
        }

        // The body is read as characters through a buffered reader, so readLine returns each piece
        // as it arrives.
        val reader = response.body()!!.charStream().buffered()
        var line: String?

        // A cancelled collector (cancelCurrentRequest) stops at the next emit, and the transfer is
        // closed then.
        try {
            while (reader.readLine().also { line = it } != null) {
                // Each line is parsed as one ChatStreamResponse. A parse error propagates out of
                // the flow, but the finally block still closes the reader.
                val chatResponse = Gson().fromJson(line, ChatStreamResponse::class.java)
                // A line with no choice, delta or content gives an empty chunk, which is skipped
                // so the collector never gets empty strings.
                val chunk = chatResponse.choices?.firstOrNull()?.delta?.content ?: ""
                if (chunk.isNotEmpty()) {
                    emit(chunk)
                }
            }
        } finally {
            // Runs on normal end, on a parse error and on cancellation alike, so the connection is
            // never left open.
            reader.close()
        }
    }
    .flowOn(Dispatchers.IO)
    
    suspend fun chatCompletion(des: String, isChinese: Boolean): String {
        // The abstract is embedded in the system prompt itself, and isChinese only decides the
        // prompt language and the language of the sentence asked for.
        val systemPrompt = if (isChinese) {
            """
        你是一位专业的科研助手，任务是基于论文的英文摘要，翻译并压缩总结为一句中文语句，帮助科研人员快速了解该论文的核心内容。
        ---
        要求：
        1. 简明扼要，一句话概括论文核心内容，避免冗长。
        2. 只返回一句中文文本，不要有无关内容或格式。
        3. 不需要显示标题、作者、日期等信息。
        4. 不要包含任何链接或引用。
        ---
        📚 摘要：
        $des
        """.trimIndent()
        } else {
            """
        You are a professional research assistant. Based on the paper abstract, compress and summarize it into one sentence to help researchers quickly grasp the core content.
        ---
        Requirements:
        1. Be concise: one sentence only, no redundancy.
        2. Return only one plain English sentence, no extra format.
        3. Do not include title, author, or date.
        4. Do not include any links or citations.
        ---
        📚 Abstract:
        $des
        """.trimIndent()
        }

        // Only one message is sent, with the system role, and stream is false, so the whole answer
        // comes back in one body.
        val request = ChatRequest(
            model = "YOUR_MODEL_ENDPOINT_ID",
            messages = listOf(ChatMessage("system", systemPrompt)),
            temperature = 0.5,
            stream = false
        )

        val appSettings = SettingsManager.getAppSettings()
        // Uses the same URL resolution as chatCompletionStream.
        val zhUrl = appSettings?.zh?.aiModel?.url ?: ApiClient.chatUrl

        val response = streamApiService.chatCompletion(zhUrl, request)

        if (response.isSuccessful && response.body() != null) {
            val rawBody = response.body()!!.string()
            return try {
                val parsed = Gson().fromJson(rawBody, ChatStreamResponse::class.java)
                // The full reply is parsed with the streaming model, but it reads message instead
                // of delta. Missing content gives "".
                parsed.choices?.firstOrNull()?.message?.content ?: ""
            } catch (e: Exception) {
                // A body that fails to parse also gives "", while an HTTP error throws. An empty
                // result therefore does not show which of the two happened.
                e.printStackTrace()
                ""
            }
        } else {
            throw IOException("HTTP error: ${response.code()}")
        }
    }

    suspend fun postSummary(
        paperId: Int,
        secondCat: String,
        zhSummary: String?,
        enSummary: String?
    ): Long? {
        val formData = mutableMapOf<String, Any>(
            "paper_id" to paperId,
            "secondCat" to secondCat
        )

        // Empty summaries are left out of the form, so a call can upload one language only.
        if (!zhSummary.isNullOrEmpty()) formData["zh_summary"] = zhSummary
        if (!enSummary.isNullOrEmpty()) formData["en_summary"] = enSummary

        return try {
            val response = apiService.postSummary(formData)
            if (response.isSuccessful) {
                val responseBody = response.body()?.string()
                val json = JSONObject(responseBody)
                val status = json.optInt("status", -1)
                // Only a JSON status of 200 returns an id. Other statuses and HTTP errors give
                // null after printing to stdout.
                if (status == 200) {
                    val data = json.optJSONObject("data")
                    // Null when data is missing. optLong gives 0 when data exists without
                    // summary_id.
                    data?.optLong("summary_id")
                } else {
                    println("上传失败，status=$status")
                    null
                }
            } else {
                println("上传失败, code=${response.code()}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the order_string from the reply's data for the caller to pass on to the payment
     * step.
     */
    suspend fun createAlipayOrder(outTradeNo: String, subject: String, subject_type: String): String? {
        return try {
            val orderMap = mapOf(
                "out_trade_no" to outTradeNo,
                "subject" to subject,
                "subject_type" to subject_type
            )
            val response = apiService.createAlipayOrder(orderMap)
            if (response.isSuccessful) {
                val bodyStr = response.body()?.string()
                if (!bodyStr.isNullOrEmpty()) {
                    val json = JSONObject(bodyStr)
                    // optString gives "" for a missing key, and the check below turns that into
                    // null too.
                    val orderString = json.optJSONObject("data")?.optString("order_string")
                    if (!orderString.isNullOrEmpty()) {
                        orderString
                    } else null
                } else null
            } else null
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    /**
     * Unlike createAlipayOrder, this returns the whole data object as JSON text, and the caller
     * picks out the fields it needs.
     */
    suspend fun createWeChatOrder(outTradeNo: String, totalFee: Int, description: String, subjectType: String): String? {
        return try {
            val orderMap = mapOf(
                "out_trade_no" to outTradeNo,
                "total_fee" to totalFee,
                "description" to description,
                "subject_type" to subjectType,
                "notify_url" to "https://api2.aichat.example/v1/payments/wechat/notify"
            )
            val response = apiService.createWeChatOrder(orderMap)
            if (response.isSuccessful) {
                val bodyStr = response.body()?.string()
                if (!bodyStr.isNullOrEmpty()) {
                    // A reply without a data object gives null through the safe call.
                    val data = JSONObject(bodyStr).optJSONObject("data")
                    data?.toString()
                } else null
            } else null
        } catch (e: Exception) {
            Log.e("API_EXCEPTION", "Exception during API call: ${e.message}", e)
            null
        }
    }

    @Throws(IOException::class)
    suspend fun getRecommendPapers(cat: String, id: Int): ArxivResponse {
        // Only the part before the first dot is sent, so "cs.AI" becomes "cs". A category without
        // a dot is sent whole, because split always returns at least one element.
        val primaryCategory = cat.split(".").firstOrNull() ?: ""
        val response = apiService.getRecommendPapers(cat = primaryCategory, id = id)
        val code = response.code()
        val result = response.body()
        // The body must be both present and from a successful reply; otherwise this throws with
        // the HTTP code in the message.
        if (response.isSuccessful && result != null) {
            return result
        } else {
            response.errorBody()?.string()
            throw Exception("获取论文相关推荐失败: $code")
        }
    }


    /**
     * Replaces the device's subject list on the server with cacheIds in a single call. It returns
     * false instead of throwing.
     */
    suspend fun syncPushSubscription(deviceToken: String, cacheIds: List<String>):Boolean {
        val params = mapOf(
            "device_token" to deviceToken,
            "subjects" to cacheIds
        )

        try {
            val response = apiService.subscribe(params)

            // The error body is read on failure, but the result below still requires an HTTP
            // success.
            val bodyStr = if (response.isSuccessful) {
                response.body()?.string()
            } else {
                response.errorBody()?.string()
            }

            // True only for an HTTP success whose JSON status is 200. A body that is not JSON
            // throws, is caught, and gives false.
            return response.isSuccessful && bodyStr != null && JSONObject(bodyStr).optInt("status", -1) == 200
        } catch (e: Exception) {
            Log.e("PushService", "Network or Parsing Error", e)
            return false
        }

    }

    /**
     * Returns an empty list on an HTTP error, on a JSON status other than 200 and on an exception,
     * so an empty list does not show whether the call worked.
     */
    suspend fun fetchPDFTranslations(): List<TranslateTask> {
        return try {
            val response = apiService.getPDFTranslations()

            if (response.isSuccessful) {
                response.body()?.takeIf { it.status == 200 }?.data?.items ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * The Triple holds success, then an error message, then the job id. Exactly one of the last
     * two is set, except that a missing job_id gives "".
     */
    suspend fun createPDFTranslation(fileUrl: String, title: String): Triple<Boolean, String?, String?> {
        return try {
            val params = mapOf("file_url" to fileUrl, "title" to title)
            val response = apiService.createTranslation(params)
            // The body is read before the success check. A failed reply has no body, so it falls
            // through to the generic error.
            val bodyStr = response.body()?.string()

            if (response.isSuccessful && !bodyStr.isNullOrBlank()) {
                val json = JSONObject(bodyStr)
                val status = json.optInt("status")
                if (status == 200) {
                    val data = json.optJSONObject("data")
                    Triple(true, null, data?.optString("job_id"))
                } else {
                    // The server's message is passed on when present; otherwise the "Unknown
                    // error" fallback is used.
                    Triple(false, json.optString("message", "Unknown error"), null)
                }
            } else {
                Triple(false, "Response is empty or unsuccessful", null)
            }
        } catch (e: Exception) {
            // An exception becomes a failed Triple carrying its localized message, so this method
            // never throws.
            Triple(false, e.localizedMessage ?: "Exception occurred", null)
        }
    }

}
