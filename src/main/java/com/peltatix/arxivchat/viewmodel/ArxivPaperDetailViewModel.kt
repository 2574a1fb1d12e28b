/*
 * Backs the paper detail screen: it loads a paper from the Room cache or the network, loads its
 * PDF address and text, fetches recommendations, and merges server translations into the paper's
 * znDes field. `_paperDetails` is the shared state at the centre. The like, dislike, favorite and
 * mark-as-read paths take the paper's id and secondCat from it, so they do nothing useful until
 * `fetchPaperDetails` has posted a paper. Each interaction sends the new state to the repository,
 * stores the returned UserOpt in the detail table and then copies it into the list tables. The
 * ViewModel also owns one WebView whose JavaScript bridge navigates through the most recently
 * supplied NavController.
 */
package com.peltatix.arxivchat.viewmodel

import android.content.Context
import android.content.MutableContextWrapper
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.peltatix.arxivchat.model.ArxivPDFModel
import com.peltatix.arxivchat.model.ArxivPDFPageModel
import com.peltatix.arxivchat.model.ArxivPDFTextModel
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.model.ArxivTranslateResponse
import com.peltatix.arxivchat.model.ChatListMessage
import com.peltatix.arxivchat.model.UserOpt
import com.peltatix.arxivchat.network.ApiClient
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.pages.ArxivDetailWebViewManager
import com.peltatix.arxivchat.room.dao.updateUserOpt
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.utils.toEntity
import com.peltatix.arxivchat.room.utils.toModel
import com.peltatix.arxivchat.room.utils.toReadEntity
import com.peltatix.arxivchat.utils.AppEvent
import com.peltatix.arxivchat.utils.ArxivUtil
import com.peltatix.arxivchat.utils.EventBus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * 单篇论文详情页 ViewModel
 *
 * 职责：
 * 1. 管理论文详情数据与 PDF 信息的加载
 * 2. 管理推荐论文列表
 * 3. 管理翻译能力（本地缓存 + 服务器翻译）
 * 4. 处理用户互动（点赞、踩、收藏、阅读标记）
 * 5. 管理详情页独立的 WebView 实例
 * 6. 管理聊天消息列表
 */
@HiltViewModel
class ArxivPaperDetailViewModel @Inject constructor(
    internal val db: PaperDataBase,
    internal val dataRepository: DataRepository
) : ViewModel() {
    /**
     * Created once by ensureWebView and destroyed in onCleared, so it lives as long as the
     * ViewModel and survives Activity recreation.
     */
    var webView: WebView? = null
    /**
     * The bridge object registered on the WebView under the name "Android"; its three callbacks
     * are the lambdas passed in ensureWebView.
     */
    var manager: ArxivDetailWebViewManager? = null
    // The WebView's context and the nav controller its callbacks use: the current Activity's.
    private var webViewContext: MutableContextWrapper? = null
    /**
     * Replaced on every ensureWebView call; the bridge callbacks read it with `!!` when they fire,
     * so ensureWebView must have run before the page can trigger them.
     */
    private var navController: NavController? = null
    var isHtmlLoaded = false

    // 推荐论文相关数据
    private val _recommendations = MutableStateFlow<List<ArxivPaper>>(emptyList())
    val recommendations = _recommendations.asStateFlow()
    private val _isRecLoading = MutableStateFlow(false)
    val isRecLoading = _isRecLoading.asStateFlow()

    /**
     * Sets the loading flag, then publishes the repository's paper list. A null response or null
     * data yields an empty list, and so does any exception. The finally block clears the loading
     * flag on every exit path.
     */
    fun loadRecommendations(paper: ArxivPaper) {
        viewModelScope.launch {
            _isRecLoading.value = true
            try {
                val response = dataRepository.getRecommendPapers(
                    cat = paper.secondCat ?: "",
                    id = paper.id
                )
                _recommendations.value = response?.data?.papers ?: emptyList()
            } catch (e: Exception) {
                _recommendations.value = emptyList()
                e.printStackTrace()
            } finally {
                _isRecLoading.value = false
            }
        }
    }

    private val mathImageMutex = Mutex()

    // 翻译状态
    private val _isTranslating = MutableLiveData(false)
    /**
     * Read-only view of the translation flag; translte raises it before launching its coroutine,
     * so observers see it at once.
     */
    val isTranslating: LiveData<Boolean> = _isTranslating

    fun ensureWebView(context: Context, rootNavController: NavController, isDarkProvider: () -> Boolean) {
        // The WebView is built once per ViewModel. Each call points it and its callbacks at the
        // current Activity and nav controller (the ViewModel outlives a recreated Activity); the
        // first dark-mode choice stays, and the background color is never reapplied.
        navController = rootNavController
        // On the first call webViewContext is still null, so this line does nothing and the
        // wrapper is built below from the same context. On later calls it re-points the existing
        // WebView at the new Activity without rebuilding it.
        webViewContext?.baseContext = context
        if (webView == null) {
            webViewContext = MutableContextWrapper(context)
            // WebView must be constructed on the main thread, so ensureWebView has to be called
            // from the UI.
            webView = WebView(webViewContext!!).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                overScrollMode = WebView.OVER_SCROLL_NEVER
                settings.setSupportZoom(false)
                settings.builtInZoomControls = false
                // This flag is static and applies to every WebView in the process, not just this
                // one, so only a debuggable build turns it on.
                if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }
            }
            // The positional lambdas are, in order: open an author by name, load the summary, and
            // go to login or payment. JavaScript bridge methods run off the main thread, so the
            // navigating callbacks switch to Dispatchers.Main through a new scope rather than
            // viewModelScope.
            manager = ArxivDetailWebViewManager(
                webView!!,
                { name ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // navController is read when the callback fires, so it is whichever
                        // controller the latest ensureWebView call stored.
                        AuthorDetailsNavigation(navController!!, name).navigate()
                    }
                },
                {
                    // The page's summary button: the chat service's one-line summary of this paper
                    // (what "chat/{secondCat}/{id}" stood for), through SummaryLoader.
                    viewModelScope.launch {
                        // Receives the MutableContextWrapper rather than a fixed Activity, so it
                        // works against whatever Activity the wrapper currently points at.
                        SummaryLoader(this@ArxivPaperDetailViewModel, navController!!, webViewContext!!).load()
                    }
                },
                {
                    CoroutineScope(Dispatchers.Main).launch {
                        LoginOrPayNavigation(navController!!).navigate()
                    }
                }
            )
            // Page scripts reach the manager's exposed methods through the global name Android; an
            // interface added this way applies to pages loaded after the call.
            webView?.addJavascriptInterface(manager!!, "Android")
            // isDarkProvider is evaluated only here, once, when the WebView is first built.
            val bgColor = if (isDarkProvider()) Color.BLACK else Color.WHITE
            webView?.setBackgroundColor(bgColor)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Destroy the owned WebView and release references to avoid leaks
        webView?.destroy()
        webView = null
        manager = null
    }

    /** 详情页主体内容（论文 + 翻译） */
    internal val _paperDetails = MutableLiveData<ArxivPaper?>()
    /**
     * Null until fetchPaperDetails posts a paper; the toggles and updateUserOptInDb return early
     * while it is null.
     */
    val paperDetails: LiveData<ArxivPaper?> = _paperDetails

    /** PDF 文件信息（文件地址 + 全文） */
    private val _pdfInfo = MutableLiveData<ArxivPDFModel?>()
    /**
     * Stays null if getPDFInfo hits an unexpected error, because the outer catch only logs.
     */
    val pdfInfo: LiveData<ArxivPDFModel?> = _pdfInfo

    /** 响应文本 */
    private val _responseText = MutableStateFlow("")
    val responseText: StateFlow<String> = _responseText

    /** 翻译结果 */
    private val _translateResponse = MutableLiveData<ArxivTranslateResponse?>()

    /** 聊天消息列表 */
    private val _messages = MutableLiveData<List<ChatListMessage>>(emptyList())
    val messages: LiveData<List<ChatListMessage>> = _messages

    /**
     * 监听全局事件总线
     */
    init {
        viewModelScope.launch {
            // The collector receives this ViewModel, and collection is bound to viewModelScope, so
            // it ends when the ViewModel is cleared.
            EventBus.events.collect(ArxivPaperDetailEventCollector(this@ArxivPaperDetailViewModel))
        }
    }

    /**
     * 加载论文详情，并缓存到本地数据库
     *
     * @param cat 分类
     * @param paperId 论文 ID
     * 请求网络前先查本地缓存；无缓存则网络拉取并存数据库
     */
    fun fetchPaperDetails(cat : String, paperId: Int) {
        // On a cache hit the cached paper is shown at once, then only userOpt is refreshed from
        // the network; every other field keeps its cached value. For example, a cached isUp=false
        // with a server isUp=true is written through updateUserOpt and shown via copy.
        viewModelScope.launch {
            val paperDetail = db.paperDetailDao().getPaperById(cat, paperId)
            if (paperDetail == null) {
                // 数据库中没有缓存，从网络获取并缓存
                val response = dataRepository.getPaperDetail(cat, paperId)
                // A null response or null data posts nothing and writes nothing, so paperDetails
                // keeps its previous value for the read check below.
                response?.data?.let { fetchedPaperDetail ->
                    db.paperDetailDao().insertPaper(fetchedPaperDetail.toEntity())
                    _paperDetails.value = fetchedPaperDetail
                    // 将完整对象转换为简要对象并添加到已读表
                    db.readPaperDao().insert(fetchedPaperDetail.toReadEntity())
                }

            } else {
                // 数据库中有缓存，直接使用
                _paperDetails.value = paperDetail.toModel()
                // 从API获取论文信息
                val response = dataRepository.getPaperDetail(cat, paperId)
                val latestDetail = response?.data
                val opt = latestDetail?.userOpt
                if (latestDetail != null && opt != null) {
                    // 使用公共方法同步更新所有相关表
                    db.paperDetailDao().updateUserOpt(
                        paperId,
                        cat,
                        opt
                    )
                    // copy is applied to the current value, so if no paper is posted this does
                    // nothing.
                    _paperDetails.value = _paperDetails.value?.copy(userOpt = opt)
                }
            }

            // 在所有数据加载和状态更新完成后，检查是否需要标记为已读
            val currentPaper = paperDetails.value
            // Only an explicit false triggers marking; a null userOpt or null isRead compares
            // unequal to false and skips it. For example, userOpt(isRead=false) proceeds and
            // userOpt(isRead=true) stops here.
            if (currentPaper?.userOpt?.isRead == false) {
                // These locals shadow the parameters; id and secondCat come from the posted paper,
                // not from the arguments.
                val paperId = paperDetails.value?.id
                val secondCat = paperDetails.value?.secondCat
                if(paperId != null && secondCat != null) {
                    // A separate coroutine, so marking runs on its own and does not hold up this
                    // one.
                    viewModelScope.launch {
                        MarkPaperReadTask(this@ArxivPaperDetailViewModel, paperId, secondCat).run()
                    }
                }
            }
        }

    }

    /**
     * 获取论文对应 PDF 文件的地址与文本
     *
     * @param pdf PDF 资源路径
     */
    fun getPDFInfo(pdf: String) {
        viewModelScope.launch {
            try {
                // 1. 尝试从数据库缓存中获取
                val cachedEntity = db.paperDetailDao().getPaperPDFInfoByPDFLink(pdf)
                // The cache is keyed by the pdf link alone. Once a row exists, it is returned
                // without a network call; a row is stored only once the text was fetched.
                if (cachedEntity != null) {
                    // The cached row is used regardless of whether its page list is empty.
                    _pdfInfo.value = cachedEntity.toModel() // 直接使用缓存
                    return@launch
                }

                // 2. 缓存中没有，则从网络获取
                // Step 2.1: 获取 PDF 文件 URL
                val fetchedFileURL = try {
                    dataRepository.fetchPDFFileUrl(pdf)
                } catch (e: Exception) {
                    // The fallback appends pdf directly to ApiClient.arxivHost, so pdf must
                    // already begin with whatever separator the host needs.
                    Log.e("AXPDFService", "Failed to fetch PDF URL", e)
                    "${ApiClient.arxivHost}$pdf" // fallback
                }

                // Step 2.2: 获取 PDF 文本，并包装为单页结构
                val fetchedFileText = try {
                    // A null text result and a thrown exception both leave fetchedFileText null;
                    // the UI then gets a model with an empty page list.
                    dataRepository.fetchPDFText(pdf)?.let { fullText ->
                        val page = ArxivPDFPageModel(pageNumber = 1, content = fullText)
                        ArxivPDFTextModel(pages = listOf(page))
                    }
                } catch (e: Exception) {
                    Log.e("AXPDFService", "Failed to fetch PDF text", e)
                    null // 获取文本失败不影响主流程
                }

                // Step 2.3: 将最终数据保存到数据库并更新LiveData
                val pdfModel = ArxivPDFModel(
                    s3_url = fetchedFileURL,
                    text = fetchedFileText ?: ArxivPDFTextModel(emptyList())
                )
                val pdfEntity = pdfModel.toEntity(paperPDFLink = pdf)
                // Empty text from a failed fetch is not cached, so the next opening fetches again.
                if (fetchedFileText != null) db.paperDetailDao().insertPaperPDFInfo(pdfEntity)

                // Published whether or not the row was stored, so a failed text fetch still shows
                // the address.
                _pdfInfo.value = pdfModel
            } catch (e: Exception) {
                // Catch any other unexpected errors
                Log.e("PDFInfo", "Error fetching PDF info for link: $pdf", e)

            }
        }
    }

    /**
     * 向服务器请求论文翻译并缓存
     *
     * @param context 上下文
     * @param detail_link 论文详情链接
     */
    fun translte(context: Context, detail_link: String, des: String) {
        // The language code is taken once, on the calling thread, before the request starts.
        val currentLanguageCode = ArxivUtil.getCurrentLanguageCode()
        _isTranslating.value = true
        viewModelScope.launch {
            try {
                // --- 服务器请求 ---
                val result = dataRepository.translate(detail_link = detail_link, des = des, target_lang = currentLanguageCode)
                // --- 缓存与状态更新 ---
                _translateResponse.value = result
                // The translation is merged before the database write below, so the stored row
                // carries the new znDes. Without translated text the paper is rewritten unchanged.
                applyTranslationToPaper(result, context)

                // 翻译结果写回本地数据库缓存
                _paperDetails.value?.let { paper ->
                    db.paperDetailDao().updatePaper(paper.toEntity())
                }

            } finally {
                // Reset on every exit path, including when the repository call throws.
                _isTranslating.value = false
            }

        }
    }


    /** 将翻译结果合并到当前 paperDetails，用于 UI 显示译文 */
    private fun applyTranslationToPaper(translateResponse: ArxivTranslateResponse?, context: Context) {
        // With no posted paper the translation result is dropped; only `_translateResponse` keeps
        // it.
        _paperDetails.value?.let { currentPaper ->
            // 仅在存在译文时更新
            val translatedText = translateResponse?.data?.translatedText
            if (translatedText != null) {
                // 使用 copy 方法创建一个新的对象，仅更新译文字段
                val updatedPaper = currentPaper.copy(
                    znDes = translatedText
                )

                // 更新 LiveData
                _paperDetails.value = updatedPaper
            }
        }
    }

    /** 点赞：更新本地与服务端状态 */
    fun toggleUp(isUp: Boolean) {
        // Flow: id and secondCat come from the current paper, upPaper returns the new UserOpt, and
        // that value replaces the paper's userOpt. It is then stored in the detail table and
        // copied to the list tables. For example, liking returns an opt with the new upCount, and
        // all five tables receive that count.
        viewModelScope.launch {
            val paperId = paperDetails.value?.id
            val secondCat = paperDetails.value?.secondCat
            if (paperId == null || secondCat == null) {
                Log.w("toggleUp", "paperId or secondCat is null")
                return@launch
            }
            val opt = dataRepository.upPaper(isUp, paperId, secondCat)
            _paperDetails.value = _paperDetails.value?.copy(userOpt = opt)
            _paperDetails.value?.let{
                db.paperDetailDao().updatePaper(it.toEntity())
            }

            // 然后再使用更新后的完整对象来更新列表状态
            _paperDetails.value?.userOpt?.let {
                // updateUserOptInDb re-reads id and secondCat from paperDetails, which still hold
                // the same paper at this point.
                updateUserOptInDb(it)
            }
        }
    }

    /** 踩：更新本地与服务端状态 */
    fun toggleDown(isDown: Boolean) {
        // Same sequence as toggleUp, with downPaper supplying the new UserOpt.
        viewModelScope.launch {
            val paperId = paperDetails.value?.id
            val secondCat = paperDetails.value?.secondCat
            if (paperId == null || secondCat == null) {
                Log.w("toggleDown", "paperId or secondCat is null")
                return@launch
            }
            val opt = dataRepository.downPaper(isDown, paperId, secondCat)
            _paperDetails.value = _paperDetails.value?.copy(userOpt = opt)

            _paperDetails.value?.let{
                db.paperDetailDao().updatePaper(it.toEntity())
            }

            // 然后再使用更新后的完整对象来更新列表状态
            _paperDetails.value?.userOpt?.let {
                updateUserOptInDb(it)
            }
        }
    }

    /** 收藏/取消收藏：更新收藏表并同步缓存 */
    fun toggleFavorite(isFavorite:Boolean) {
        // Same sequence as toggleUp, with favoritePaper, followed by an event for the user content
        // page.
        viewModelScope.launch {
            val paperId = paperDetails.value?.id
            val secondCat = paperDetails.value?.secondCat
            if (paperId == null || secondCat == null ) {
                Log.w("toggleFavorite", "paperId or secondCat is null")
                return@launch
            }
            val opt = dataRepository.favoritePaper(isFavorite, paperId, secondCat)
            _paperDetails.value = _paperDetails.value?.copy(userOpt = opt)

            _paperDetails.value?.let{
                db.paperDetailDao().updatePaper(it.toEntity())
            }

            // 然后再使用更新后的完整对象来更新列表状态
            _paperDetails.value?.userOpt?.let {
                updateUserOptInDb(it)
            }

            // updateUserOptInDb launches its own coroutine, so this event can be sent before the
            // list-table writes finish.
            EventBus.send(AppEvent.UpdateUserContentPage)
        }
    }

    /** 将互动信息（收藏/点赞/踩/阅读）写入与列表一致的多个表，保证全局一致性 */
    fun updateUserOptInDb(userOpt: UserOpt){
        // The paper is read at call time; if none is posted, the method returns without logging.
        val paperId = paperDetails.value?.id
        val secondCat = paperDetails.value?.secondCat
        if (paperId == null || secondCat == null) return
        // Every list table receives the same four values: isUp, isDown, upCount and downCount.
        viewModelScope.launch {
            db.latestPaperDao().updateUserOpt(
                paperId, secondCat,
                userOpt.isUp,  userOpt.isDown,
                userOpt.upCount,  userOpt.downCount
            )
            db.findPaperDao().updateUserOpt(
                paperId, secondCat,
                userOpt.isUp,  userOpt.isDown,
                userOpt.upCount,  userOpt.downCount
            )
            db.hotPaperDao().updateUserOpt(
                paperId, secondCat,
                userOpt.isUp,  userOpt.isDown,
                userOpt.upCount,  userOpt.downCount
            )
            db.followPaperDao().updateUserOpt(
                paperId, secondCat,
                userOpt.isUp,  userOpt.isDown,
                userOpt.upCount,  userOpt.downCount
            )
            db.favoritePaperDao().updateUserOpt(
                paperId, secondCat,
                userOpt.isUp,  userOpt.isDown,
                userOpt.upCount,  userOpt.downCount
            )
        }
    }

    fun createTranslation(
        fileUrl: String,
        title: String,
        onResult: (success: Boolean, message: String, taskID: String?) -> Unit
    ) {
        // viewModelScope runs on the main dispatcher, so onResult is invoked on the main thread.
        viewModelScope.launch {
            _loadingMessage.value = "正在翻译 PDF，翻译耗时5-10分钟，可以稍后进入翻译列表查看"
            _isActionLoading.value = true
            // 创建 PDF 翻译任务
            try {
                // The repository result is destructured into success, message and taskID; a null
                // message reaches onResult as an empty string.
                val (success, message, taskID ) = dataRepository.createPDFTranslation(
                    fileUrl = fileUrl,
                    title = title
                )
                onResult(success, message.orEmpty(), taskID)
            } catch (e: Exception) {
                // Any exception is reported as a failure with no task id, using the exception's
                // localized message or a fixed fallback text.
                onResult(false, e.localizedMessage ?: "未知错误", null)
            } finally {
                _isActionLoading.value = false
                _loadingMessage.value = "" // 清空消息
            }
        }
    }

    // Loading state
    private val _isActionLoading = MutableStateFlow(false)
    /**
     * Declared after createTranslation, but property initializers run during construction, so
     * these flows exist before any method can be called.
     */
    val isActionLoading: StateFlow<Boolean> = _isActionLoading.asStateFlow()
    private val _loadingMessage = MutableStateFlow("")
    val loadingMessage: StateFlow<String> = _loadingMessage.asStateFlow()


}
