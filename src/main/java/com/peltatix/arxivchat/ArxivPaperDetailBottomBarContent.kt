/*
 * Builds the bottom action bar of a paper detail screen as a composable content lambda for a Row,
 * holding up to four equal-weight buttons: translate, web page, full text and AI guide. Each
 * button is a Column with an icon, a 4dp spacer and a label, and its click handler is wrapped in
 * remember keyed on the values it uses. Translation and guide access share one gate: VIP members
 * pass straight through, while others are checked per paper by AXNonMemberUsageLimiter, and a
 * refusal sends the root NavController to "pay". The full-text and guide buttons stay clickable
 * while their flags are false, but they are drawn at 0.4 alpha and only show a toast.
 */
package com.peltatix.arxivchat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.AXNonMemberUsageLimiter
import com.peltatix.arxivchat.ui.theme.appColor
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel

/**
 * Implements the composable function type itself, so an instance can be passed wherever RowScope
 * content is expected. The Boolean flags are fixed when the object is built. The two State fields
 * are read inside invoke, so a change to their values recomposes the bar.
 */
class ArxivPaperDetailBottomBarContent(
    private val isChineseUi: Boolean,
    private val paperDetails: State<ArxivPaper?>,
    private val viewModel: ArxivPaperDetailViewModel,
    private val context: Context,
    private val rootNavController: NavController,
    private val isFullTextEnabled: Boolean,
    private val navController: NavController,
    private val isGuideEnabled: Boolean,
    private val isTranslating: State<Boolean>
) : @Composable (RowScope) -> Unit {

    /**
     * Does nothing if the paper, its detail link or its description is still null, so a tap before
     * the details load is ignored. The detail link is the key the limiter uses to decide whether a
     * non-member may translate this paper.
     */
    private fun translateDetails(viewModel: ArxivPaperDetailViewModel, context: Context, rootNavController: NavController, paperDetails: State<ArxivPaper?>) {
        val detailLink = paperDetails.value?.detailLink
        val description = paperDetails.value?.des
        if (detailLink != null && description != null) {
            // The || short-circuits, so the limiter is asked only for non-VIP users.
            val canTranslate = ArxivMemberShipManager.isVip || AXNonMemberUsageLimiter.canUseTranslation(detailLink)
            if (canTranslate) {
                viewModel.translte(context, detailLink, description)
            } else {
                // The refusal uses the root controller, while the full-text and guide screens are
                // opened on navController.
                rootNavController.navigate("pay")
            }
        }
    }

    @Composable
    override fun invoke(rowScope: RowScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // 中文界面且尚无中文摘要时显示翻译入口
            if (isChineseUi) {
                // The translate button is left out once a Chinese description exists. Because
                // every button uses weight(1f), the remaining three then each take a third of the
                // width instead of a quarter.
                val znDescription = paperDetails.value?.znDes
                if (znDescription.isNullOrEmpty()) {
                    // Clicks are disabled while isTranslating is true, so a request already in
                    // flight cannot be started again from this button.
                    Column(
                        modifier = Modifier.weight(1f)
                            .clickable(
                                enabled = !isTranslating.value,
                                onClick = remember(paperDetails, viewModel, context, rootNavController) {
                                    {
                                        // The remember keys include the State holder, not its
                                        // value. The cached lambda therefore survives paper
                                        // updates but still reads the current paper when it is
                                        // tapped.
                                        translateDetails(viewModel, context, rootNavController, paperDetails)
                                    }
                                })
                            .padding(horizontal = 0.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        if (isTranslating.value) {
                            // The spinner has the same 22dp size as the icon, so the label does
                            // not move when translation starts or ends.
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Image(
                                painter = painterResource(R.drawable.detail_bottom_translate),
                                contentDescription = "翻译",
                                modifier = Modifier.size(22.dp),
                            )
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = stringResource(R.string.translate),
                            color = appColor,
                            fontSize = 10.sp,
                            fontFamily = FontManager.sourceHanSerifCN
                        )
                    }
                }
            }
            Column(
                modifier = Modifier.weight(1f)
                    .clickable(
                        onClick = remember(viewModel, context) {
                            {
                                // The link is read from the view model when the button is tapped,
                                // not during composition, and a null or blank link makes the tap
                                // do nothing.
                                val detailLink = viewModel.paperDetails.value?.detailLink
                                if (!detailLink.isNullOrBlank()) {
                                    Uri.parse("https://arxiv.org$detailLink").lastPathSegment?.let {
                                        val url = "https://arxiv.org/html/$it"
                                        // ACTION_VIEW hands the URL to whichever installed app
                                        // handles it, outside this app's navigation.
                                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                    }
                                }
                            }
                        })
                    .padding(horizontal = 0.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.detail_bottom_html),
                    contentDescription = "网页",
                    modifier = Modifier.size(22.dp),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.webpage),
                    color = appColor,
                    fontSize = 10.sp,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            }
            Column(
                modifier = Modifier.weight(1f)
                    .clickable(
                        onClick = remember(isFullTextEnabled, navController, context) {
                            {
                                // While isFullTextEnabled is false, the tap shows the
                                // file_fetching message instead of navigating.
                                if (isFullTextEnabled) {
                                    navController.navigate("fulltext")
                                } else {
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.file_fetching),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        })
                    .padding(horizontal = 0.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon and label both drop to 0.4 alpha when disabled, so the button looks
                // inactive even though it still responds to taps.
                Image(
                    painter = painterResource(R.drawable.detail_bottom_pdf),
                    contentDescription = "全文",
                    alpha = if (isFullTextEnabled) 1F else 0.4F,
                    modifier = Modifier.size(22.dp)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.full_text),
                    color = if (isFullTextEnabled) appColor else appColor.copy(alpha = 0.4F),
                    fontSize = 10.sp,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            }
            Column(
                modifier = Modifier.weight(1f)
                    .clickable(
                        onClick = remember(
                            isGuideEnabled,
                            viewModel,
                            navController,
                            rootNavController,
                            context
                        ) {
                            {
                                // The checks run in a fixed order: enabled flag, then login, then
                                // membership. A logged-out user therefore gets login_dialog even
                                // if isVip is set.
                                if (isGuideEnabled) {
                                    if (ArxivUserManager.isLoggedIn()) {
                                        // A missing PDF link falls back to "", so both the limiter
                                        // and the route receive a non-null String.
                                        val pdfLink =
                                            viewModel.paperDetails.value?.pdf ?: ""
                                        val canUseGuide =
                                            if (ArxivMemberShipManager.isVip) {
                                                true
                                            } else AXNonMemberUsageLimiter.canUseAIGuide(pdfLink)
                                        if (canUseGuide) {
                                            // Uri.encode escapes characters such as "/", ":" and
                                            // "?" in the link. This keeps the whole URL in the
                                            // single pdf_link query argument instead of breaking
                                            // the route's parsing.
                                            navController.navigate("guide?pdf_link=${Uri.encode(pdfLink)}")
                                        } else {
                                            rootNavController.navigate("pay")
                                        }
                                    } else {
                                        rootNavController.navigate("login_dialog")
                                    }
                                } else {
                                    // This shows the same file_fetching toast as the full-text
                                    // button.
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.file_fetching),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        })
                    .padding(horizontal = 0.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The guide button is dimmed the same way as the full-text button, driven here by
                // isGuideEnabled.
                Image(
                    painter = painterResource(R.drawable.detail_bottom_chat),
                    contentDescription = "导读",
                    alpha = if (isGuideEnabled) 1F else 0.4F,
                    modifier = Modifier.size(22.dp)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.ai_intro),
                    color = if (isGuideEnabled) appColor else appColor.copy(alpha = 0.4F),
                    fontSize = 10.sp,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            }
        }
    }
}
