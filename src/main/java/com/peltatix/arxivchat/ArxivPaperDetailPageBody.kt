/*
 * Draws the bottom area of a paper detail screen, but only while showBottomBar is true: a floating
 * rounded row of up, down and favorite buttons stacked above a BottomAppBar. Each button reads the
 * current paper from paperDetails, negates the matching userOpt flag and passes the new value to
 * the view model. If the user is not logged in, it opens the login dialog on the root navigation
 * controller instead. The bar's content is built by ArxivPaperDetailBottomBarContent, which
 * receives the remaining parameters as given.
 */
package com.peltatix.arxivchat

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.ui.theme.getAppColor
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel

@Composable
internal fun ArxivPaperDetailPageBody(
    showBottomBar: MutableState<Boolean>,
    paperDetails: State<ArxivPaper?>,
    viewModel: ArxivPaperDetailViewModel,
    rootNavController: NavController,
    isChineseUi: Boolean,
    context: Context,
    isFullTextEnabled: Boolean,
    navController: NavController,
    guideEnabled: Boolean,
    isTranslating: State<Boolean>
) {
    // When the flag is false nothing is emitted, so the action row and the bar always appear and
    // disappear together.
    if (showBottomBar.value) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Padding comes before shadow and background, so the shadow and fill are drawn inside
            // the 60dp side insets and above the 12dp bottom gap. This gives a pill narrower than
            // the screen, 40dp tall.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 60.dp)
                    .padding(bottom = 12.dp)
                    .shadow(
                        elevation = 4.dp,
                        shape = MaterialTheme.shapes.extraLarge,
                        ambientColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                        spotColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                    )
                    .background(MaterialTheme.colorScheme.background, MaterialTheme.shapes.extraLarge)
                    .height(40.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                // Both vote icons share this size and text style, while the favorite icon receives
                // only the size.
                val commonIconSize = 24.dp
                val commonTextStyle = TextStyle(
                    color = getAppColor(),
                    fontSize = 10.sp,
                    fontFamily = FontManager.sourceHanSerifCN
                )

                // UP
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    IconButton(onClick = { 
                        if (ArxivUserManager.isLoggedIn()) {
                            // The requested state is the negation of the current flag, and a
                            // missing paper or userOpt counts as false. For example, if isUp is
                            // false or unknown, a tap calls toggleUp(true); if it is true, a tap
                            // calls toggleUp(false).
                            viewModel.toggleUp(!(paperDetails.value?.userOpt?.isUp ?: false))
                        } else {
                            // Logged-out taps send no vote and route through rootNavController
                            // rather than navController, so the login_dialog route is resolved on
                            // the root graph.
                            rootNavController.navigate("login_dialog")
                        }
                    }) {
                        UpVoteIconContent(commonIconSize, commonTextStyle, paperDetails)
                    }
                }

                // DOWN
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    IconButton(onClick = { 
                        if (ArxivUserManager.isLoggedIn()) {
                            // Same negation rule as the up button, applied to isDown; a missing
                            // value counts as false.
                            viewModel.toggleDown(!(paperDetails.value?.userOpt?.isDown ?: false))
                        } else {
                            rootNavController.navigate("login_dialog")
                        }
                    }) {
                        DownVoteIconContent(commonIconSize, commonTextStyle, paperDetails)
                    }
                }

                // Favorite
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    IconButton(onClick = { 
                        if (ArxivUserManager.isLoggedIn()) {
                            // Same negation rule applied to isFavorite; the favorite icon below
                            // gets no text style.
                            viewModel.toggleFavorite(!(paperDetails.value?.userOpt?.isFavorite ?: false))
                        } else {
                            rootNavController.navigate("login_dialog")
                        }
                    }) {
                        FavoriteIconContent(commonIconSize, paperDetails)
                    }
                }
            }
            // Placed after the pill row in the Column, so the bar sits directly below the floating
            // actions.
            BottomAppBar(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(elevation = 8.dp),
                containerColor = MaterialTheme.colorScheme.background
            ) {
                // ArxivPaperDetailBottomBarContent returns a lambda with a receiver; invoke(this)
                // runs it with the BottomAppBar's RowScope, so its items lay out as children of
                // the bar.
                ArxivPaperDetailBottomBarContent(isChineseUi, paperDetails, viewModel, context, rootNavController,isFullTextEnabled, navController,guideEnabled,isTranslating).invoke(this)
            }
        }
    }
}
