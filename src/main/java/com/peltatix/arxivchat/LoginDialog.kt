/*
 * Shows the sign-in card and pops itself once a user is present. Both buttons start sign-in
 * through the login view model and are disabled while it reports loading; during that time a small
 * spinner appears under them. Two paths call the shared close helper: an effect that watches the
 * user manager's current user, and the callback passed to Google sign-in. Because close pops only
 * while login_dialog is the current route, whichever path runs second does nothing.
 */
package com.peltatix.arxivchat

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.viewmodel.ArxivLoginViewModel

/**
 * The root "login_dialog" destination: WeChat and Google sign-in. WeChat sign-in ends in
 * WXEntryActivity, so the dialog closes when a user turns up, whichever way they signed in.
 */
@Composable
fun loginDialog(navController: NavHostController) {
    // hiltViewModel scopes the view model to this destination's back-stack entry, so isLoading
    // lasts as long as the dialog stays on the stack.
    val viewModel = hiltViewModel<ArxivLoginViewModel>()
    // Google's credential prompt needs the Activity, which a dialog's context only wraps.
    val context = LocalActivity.current ?: LocalContext.current
    // The user comes from the user manager's shared state, so a sign-in that finishes in another
    // activity still recomposes this dialog.
    val currentUser by ArxivUserManager.currentUser.collectAsState()
    // Checking the route first keeps a second call from popping whatever screen lies under the
    // dialog.
    val close = {
        if (navController.currentDestination?.route == "login_dialog") navController.popBackStack()
    }
    // The effect is keyed on the user, so it runs on entry and again on each change. A user who is
    // already signed in when the dialog opens closes it at once.
    LaunchedEffect(currentUser) {
        if (currentUser != null) close()
    }
    Card(shape = RoundedCornerShape(16.dp)) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.login_title),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(20.dp))
            // enabled is false while loading, so a second tap cannot start another request until
            // the current one settles.
            LoginButton(R.drawable.ic_wechat, stringResource(R.string.login_with_wechat), !viewModel.isLoading) {
                viewModel.sendWeChatLoginRequest()
            }
            Spacer(Modifier.height(12.dp))
            LoginButton(R.drawable.ic_google, stringResource(R.string.login_with_google), !viewModel.isLoading) {
                // The callback also calls close. Since close checks the route, it and the user
                // effect can both fire without popping twice.
                viewModel.signInWithGoogle(context) { close() }
            }
            // While loading, the card grows by 36 dp: a 12 dp spacer plus the 24 dp spinner.
            if (viewModel.isLoading) {
                Spacer(Modifier.height(12.dp))
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.login_privacy_policy),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun LoginButton(icon: Int, text: String, enabled: Boolean, onClick: () -> Unit) {
    // The icon has a null content description, so accessibility services read only the button's
    // text.
    OutlinedButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text(text)
    }
}
