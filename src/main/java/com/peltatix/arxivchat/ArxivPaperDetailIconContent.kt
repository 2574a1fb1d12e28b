package com.peltatix.arxivchat

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.peltatix.arxivchat.model.ArxivPaper

/** UP: the filled icon while the user has voted up, and the up count (0 while nothing is loaded). */
@Composable
internal fun UpVoteIconContent(size: Dp, textStyle: TextStyle, paperDetails: State<ArxivPaper?>) {
    val userOpt = paperDetails.value?.userOpt
    VoteIconContent(size, textStyle, userOpt?.isUp == true, userOpt?.upCount,
        R.drawable.detail_bottom_tool_clab, R.drawable.detail_bottom_tool_unclab, "UP")
}

/** DOWN: the filled icon while the user has voted down, and the down count. */
@Composable
internal fun DownVoteIconContent(size: Dp, textStyle: TextStyle, paperDetails: State<ArxivPaper?>) {
    val userOpt = paperDetails.value?.userOpt
    VoteIconContent(size, textStyle, userOpt?.isDown == true, userOpt?.downCount,
        R.drawable.detail_bottom_tool_banana, R.drawable.detail_bottom_tool_un_banana, "DOWN")
}

/** A vote's icon, filled while the user has voted this way, and its count. */
@Composable
private fun VoteIconContent(size: Dp, textStyle: TextStyle, voted: Boolean, count: Int?, votedIcon: Int, icon: Int, description: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(if (voted) votedIcon else icon),
            contentDescription = description,
            modifier = Modifier.size(size)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = (count ?: 0).toString(), style = textStyle)
    }
}

/** Favorite: the checked bookmark while the paper is a favorite. */
@Composable
internal fun FavoriteIconContent(size: Dp, paperDetails: State<ArxivPaper?>) {
    val isFavorite = paperDetails.value?.userOpt?.isFavorite == true
    Image(
        painter = painterResource(if (isFavorite) R.drawable.menu_bookmark_checked else R.drawable.detail_bottom_tool_unfavo),
        contentDescription = "Favorite",
        modifier = Modifier.size(size)
    )
}
