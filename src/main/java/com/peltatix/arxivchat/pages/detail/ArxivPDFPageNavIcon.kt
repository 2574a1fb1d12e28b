/*
 * Draws the back arrow of the PDF top bar. A tap hands the activity, coroutine scope, nav
 * controller and orientation state to exitPdfPage.
 */
package com.peltatix.arxivchat.pages.detail

import android.app.Activity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

// Top navigation icon (back)
internal class ArxivPDFPageNavIcon(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val navController: NavController,
    private val isLandscape: MutableState<Boolean>
) {
    /**
     * ArxivPDFPageContent creates a new instance each time the navigation slot composes. It holds
     * only the references it was given.
     */
    @Composable
    fun invoke() {
        IconButton(onClick = { exitPdfPage(activity, scope, navController, isLandscape) }) {
            Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
        }
    }
}
