/*
 * Shows the launch icon above full-width description art, centred on the theme background, and
 * calls onFinished once after a fixed 1500 ms wait.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.peltatix.arxivchat.R
import kotlinx.coroutines.delay

/**
 * The launch screen: the app's launch art for a moment, then onFinished.
 */
@Composable
fun ArxivSplashPage(onFinished: () -> Unit) {
    // rememberUpdatedState holds the newest onFinished, so if the caller recomposes with a new
    // lambda during the wait, that lambda is the one called and the timer does not restart.
    val finish = rememberUpdatedState(onFinished)
    // Keyed on Unit, the effect starts once when the screen enters composition; leaving before the
    // 1.5 s pass cancels it, and onFinished is then not called.
    LaunchedEffect(Unit) {
        delay(1500)
        finish.value()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.launch_icon_cn),
            contentDescription = null,
            modifier = Modifier.size(120.dp)
        )
        Spacer(Modifier.height(24.dp))
        // FillWidth scales the art to the column's width and keeps its aspect ratio, so its height
        // follows the screen width.
        Image(
            painter = painterResource(R.drawable.launch_des_icon_cn),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
    }
}
