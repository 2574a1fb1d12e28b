/*
 * Draws the PDF page's top app bar, and the email input dialog, only in portrait. On each
 * composition it builds ArxivPDFPageNavIcon and ArxivPDFPageActions and hands them the same
 * MutableState objects it received. Because of that, setting showEmailDialog from the actions row
 * is seen here on recomposition, and the dialog appears. Confirming the dialog saves the address
 * through Storage, so later email taps skip it.
 */
package com.peltatix.arxivchat.pages.detail

import android.app.Activity
import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.peltatix.arxivchat.utils.EmailInputDialog
import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Top bar content, shown only in portrait
internal class ArxivPDFPageContent(
    private val context: Context,
    private val viewModel: ArxivPaperDetailViewModel,
    private val isLandscape: MutableState<Boolean>,
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val navController: NavController,
    private val rootNavController: NavController,
    private val showEmailDialog: MutableState<Boolean>,
    private val pdfFile: MutableState<File?>,
    private val isSendingEmail: MutableState<Boolean>
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun invoke() {
        // The dialog sits inside this check, so nothing draws in landscape. showEmailDialog is not
        // cleared there, so a pending dialog reappears after returning to portrait.
        if (!isLandscape.value) {
            // The title slot is left empty, so only the back icon and action icons show, on the
            // theme background colour.
            TopAppBar(
                title = { },
                navigationIcon = {
                    val nav = ArxivPDFPageNavIcon(activity, scope, navController, isLandscape)
                    with(nav) { invoke() }
                },
                actions = {
                    val act = ArxivPDFPageActions(
                        context = context,
                        viewModel = viewModel,
                        rootNavController = rootNavController,
                        navController = navController,
                        showEmailDialog = showEmailDialog,
                        pdfFile = pdfFile,
                        isSendingEmail = isSendingEmail
                    )
                    with(act) { invoke() }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
            if (showEmailDialog.value) {
                // On confirm, the dialog closes first. The address is then saved so the next email
                // tap goes straight to sendEmailDirect, and the send starts with the current
                // pdfFile, which may still be null.
                EmailInputDialog(
                    onDismiss = { showEmailDialog.value = false },
                    onConfirm = { email ->
                        showEmailDialog.value = false
                        com.peltatix.arxivchat.room.utils.Storage.saveEmail(context, email)
                        sendEmailDirect(context, viewModel, pdfFile.value) { isSendingEmail.value = it }
                    }
                )
            }
        }
    }
}
