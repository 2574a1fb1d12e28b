/*
 * Draws a dimmed full-screen layer with a centred white spinner while a Boolean StateFlow is true,
 * and nothing otherwise. The composable collects the flow itself, so it recomposes whenever the
 * flow changes, and callers only pass the flow.
 */
package com.peltatix.arxivchat.wxapi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.StateFlow

/**
 * fillMaxSize fills only the space the parent gives, so the layer covers the screen only when it
 * is placed in a full-screen container.
 */
@Composable
fun FullScreenLoadingOverlay(
    loadingFlow: StateFlow<Boolean>,
) {
    // Starts hidden until the flow emits true.
    val loading by loadingFlow.collectAsState(initial = false)
    if (loading) {
        // Covers the whole screen with a 30% black dim while loading; when not loading, nothing is
        // drawn.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.3f)),
            contentAlignment = Alignment.Center
        ) {
            // White on the dark dim keeps the 40dp spinner visible with either theme.
            CircularProgressIndicator(
                modifier = Modifier.size(40.dp),
                color = Color.White,
                strokeWidth = 3.dp
            )
        }
    }
}
