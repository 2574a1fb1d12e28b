/*
 * A dialog that collects an e-mail address. The field starts from the address in Storage, is
 * edited in local state, and is checked against Patterns.EMAIL_ADDRESS when the user confirms.
 * Neither button hides the dialog by itself. onConfirm and onDismiss must change whatever state
 * keeps it shown, or it stays on screen after a valid confirm.
 */
package com.peltatix.arxivchat.utils

import android.util.Patterns
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.room.utils.Storage

/**
 * Asks for an e-mail address, starting from the stored one. Confirm hands over the trimmed address
 * only when it is a valid one; otherwise the field shows the error and the dialog stays open.
 */
@Composable
fun EmailInputDialog(
    title: String = stringResource(R.string.dialog_email_title),
    onDismiss: () -> Unit,
    onConfirm: (email: String) -> Unit
) {
    val context = LocalContext.current
    // remember reads Storage only on the first composition, so a later change to the stored
    // address does not reset what the user has typed. When no address is stored, the field starts
    // empty.
    var email by remember { mutableStateOf(Storage.getEmail(context).orEmpty()) }
    // Any edit clears this flag, so the error message stays only until the next keystroke.
    var showError by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = email,
                onValueChange = {
                    email = it
                    showError = false
                },
                label = { Text(stringResource(R.string.dialog_email_hint)) },
                placeholder = { Text(stringResource(R.string.email_placeholder)) },
                singleLine = true,
                isError = showError,
                supportingText = if (showError) {
                    { Text(stringResource(R.string.dialog_email_invalid)) }
                } else null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done
                )
            )
        },
        confirmButton = {
            TextButton(onClick = {
                val address = email.trim()
                if (Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    onConfirm(address)
                } else {
                    // An empty or malformed address shows the error and does not call onConfirm,
                    // so the dialog stays open for a correction.
                    showError = true
                }
            }) {
                Text(stringResource(R.string.confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        }
    )
}
