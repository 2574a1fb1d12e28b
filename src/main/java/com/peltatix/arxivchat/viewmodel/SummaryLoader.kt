/*
 * Generates a summary of the open paper's description and stores it in the view model's state, the
 * repository and the local database, then pushes it into the web page. Non-members past their
 * allowance are sent to pay instead. Each normal exit calls stopSummaryLoading() in the page.
 */
package com.peltatix.arxivchat.viewmodel

import android.content.Context
import androidx.navigation.NavController
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.AXNonMemberUsageLimiter
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.pages.ArxivDetailWebViewManager
import com.peltatix.arxivchat.room.utils.toEntity
import java.util.Locale

internal class SummaryLoader(
    private val viewModel: ArxivPaperDetailViewModel,
    private val rootNavController: NavController,
    private val context: Context
) {
    suspend fun load() {
        val currentPaper = viewModel.paperDetails.value
        val secondCat = currentPaper?.secondCat
        val prompt = currentPaper?.des
        val link = currentPaper?.detailLink
        // A missing paper, category, description or link ends the load before the limiter or the
        // model is called.
        if (currentPaper == null || secondCat == null || prompt == null || link == null) {
            viewModel.manager?.evaluateJs("stopSummaryLoading()")
            return
        }

        if (!ArxivMemberShipManager.isVip() &&
            !AXNonMemberUsageLimiter.canUseSummary(link)) {
            viewModel.manager?.evaluateJs("stopSummaryLoading()")
            rootNavController.navigate("pay")
            return
        }

        // Any default language starting with zh, for example zh-TW, gets a Chinese summary and
        // passes true to chatCompletion; every other language gets English.
        val isEnglish = !Locale.getDefault().language.startsWith("zh")
        val summary = viewModel.dataRepository.chatCompletion(prompt, !isEnglish)

        // Only the language just generated is replaced; the other keeps its old value, with null
        // turned into an empty string.
        viewModel._paperDetails.value = currentPaper.copy(
            enSummary = if (isEnglish) summary else (currentPaper.enSummary ?: ""),
            zhSummary = if (!isEnglish) summary else (currentPaper.zhSummary ?: "")
        )

        viewModel.dataRepository.postSummary(
            paperId = currentPaper.id,
            secondCat = secondCat,
            zhSummary = if (!isEnglish) summary else "",
            enSummary = if (isEnglish) summary else ""
        )

        viewModel._paperDetails.value?.let {
            viewModel.db.paperDetailDao().updatePaper(it.toEntity())
        }

        val listSummaryIcon = ArxivDetailWebViewManager.bitmapToBase64DataUri(R.drawable.list_summary, context)
        viewModel.manager?.updateSection(
            key = "summary",
            value = if (context.resources.configuration.locales.get(0).language.startsWith("zh")) {
                viewModel._paperDetails.value?.zhSummary
            } else {
                viewModel._paperDetails.value?.enSummary
            },
            extra = mapOf("listSummaryIconStr" to listSummaryIcon, "canSummary" to true)
        )

        viewModel.manager?.evaluateJs("stopSummaryLoading()")
    }
}
