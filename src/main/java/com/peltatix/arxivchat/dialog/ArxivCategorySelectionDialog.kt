/*
 * Shows the arXiv category picker as a full-screen dialog, with a sheet over the lower two thirds
 * of the screen and a dimmed backdrop above it. Categories are loaded from JSON through
 * DataLoader, the ones whose ids were passed in are preselected, and both are given to the view
 * model's setup. Back press, outside clicks and scrim taps do nothing until the sheet's own
 * onDismiss fires, which reports the view model's selection and then closes. The navigation bar of
 * both windows is painted in the theme background color.
 */
package com.peltatix.arxivchat.dialog

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import com.peltatix.arxivchat.model.ArxivCategory
import com.peltatix.arxivchat.model.DataLoader
import com.peltatix.arxivchat.pages.ArxivCategorySelectionBottomSheetPage
import com.peltatix.arxivchat.ui.theme.isDark
import com.peltatix.arxivchat.viewmodel.ArxivCategorySelectionViewModel

@Composable
fun ArxivCategorySelectionDialog(
    categorySelectionViewModel: ArxivCategorySelectionViewModel,
    visible: Boolean,
    initialSelectedCategoryIds: List<String>,
    onDismissRequest: () -> Unit,
    onCategoriesSelected: (List<ArxivCategory>) -> Unit
) {
    // Returning early drops this composable from composition, so remembered state such as
    // allowDismiss starts again at false each time the dialog reappears.
    if (!visible) {
        return
    }

    // This gates every dismissal route, and only the sheet's onDismiss sets it to true.
    var allowDismiss by remember { mutableStateOf(false) }
    val context = LocalContext.current.applicationContext
    val dialogView = LocalView.current
    val colorScheme = MaterialTheme.colorScheme
    val isDarkTheme = colorScheme.isDark
    // Style the navigation bar of both the dialog window and the host activity window
    SideEffect {
        // A cast yields null when the view is not in a dialog or activity, and listOfNotNull then
        // skips that window.
        val dialogWindow = (dialogView.parent as? DialogWindowProvider)?.window
        val activityWindow = (dialogView.context as? Activity)?.window

        listOfNotNull(dialogWindow, activityWindow).forEach { targetWindow ->
            targetWindow.navigationBarColor = colorScheme.background.toArgb()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 on, turning this off stops the system from laying its own contrast
                // scrim over the custom bar color.
                targetWindow.isNavigationBarContrastEnforced = false
            }
            // Dark navigation icons are asked for only in a light theme, so the icons contrast
            // with the background color.
            WindowCompat.getInsetsController(targetWindow, targetWindow.decorView)
                .isAppearanceLightNavigationBars = !isDarkTheme
        }
    }

    val availableCategories = remember { mutableStateOf(DataLoader.loadCategoriesFromJson(context)) }
    // The result keeps the loaded order and drops unknown ids: for ids [b, x] and categories [a,
    // b, c] it is [b].
    val initialSelected = remember(initialSelectedCategoryIds, availableCategories.value) {
        availableCategories.value.filter { category -> initialSelectedCategoryIds.contains(category.id) }
    }

    // setup runs again whenever the category list or the preselection changes.
    LaunchedEffect(availableCategories.value, initialSelected) {
        categorySelectionViewModel.setup(
            availableCategories.value,
            initialSelected
        )
    }

    // Because usePlatformDefaultWidth is false, the dialog content can span the full window width.
    Dialog(
        onDismissRequest = { if (allowDismiss) onDismissRequest() },
        properties = DialogProperties(
            dismissOnBackPress = allowDismiss,
            dismissOnClickOutside = allowDismiss,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.32f))
                .clickable(enabled = allowDismiss, onClick = onDismissRequest),
            contentAlignment = Alignment.TopStart
        ) {
            // The sheet is anchored to the bottom at two thirds of the height, and navigation bar
            // padding keeps its content above the bar.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(2f / 3f)
                    .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .background(colorScheme.background)
                    .navigationBarsPadding(),
                contentAlignment = Alignment.TopStart
            ) {
                // The selection is copied with toList before onDismissRequest runs, so the caller
                // gets a snapshot.
                ArxivCategorySelectionBottomSheetPage(
                    model = categorySelectionViewModel,
                    onDismiss = {
                        allowDismiss = true
                        onCategoriesSelected(categorySelectionViewModel.selectedCategories.toList())
                        onDismissRequest()
                    }
                )
            }
        }
    }
}
