package com.peltatix.arxivchat.views

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.peltatix.arxivchat.model.ArxivPaper

/**
 * A paper row of the ArxivPaper lists: ArxivPaperCard fading in after animDelayMs, so the first
 * rows appear one after another. onLongClick, when given, takes the card's author-row tap.
 */
@Composable
fun PaperListCard(
    paper: ArxivPaper,
    animDelayMs: Int,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
) {
    val alpha = remember(paper.id) { Animatable(0f) }
    LaunchedEffect(paper.id) {
        alpha.animateTo(1f, tween(durationMillis = 250, delayMillis = animDelayMs))
    }
    Column(modifier = Modifier.graphicsLayer { this.alpha = alpha.value }) {
        ArxivPaperCard(paper, onClick = { onClick() }, onAuthorClick = { onLongClick?.invoke() })
        Spacer(Modifier.height(12.dp))
    }
}
