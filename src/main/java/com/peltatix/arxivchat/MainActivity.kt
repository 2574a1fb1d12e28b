package com.peltatix.arxivchat

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.dialog.PrivacyPolicyDialog
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.ui.theme.ArxivChatTheme
import com.peltatix.arxivchat.viewmodel.ThemeViewModel
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ArxivSplashPage

@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // 强制竖屏显示
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)

        // Content draws behind the system bars, so the composables must apply insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // A saved state exists only after recreation, so the splash shows on a fresh launch only.
        val shouldShowSplashOnLaunch = savedInstanceState == null

        setContent {
            val themeViewModel: ThemeViewModel = hiltViewModel()
            val themeMode by themeViewModel.themeMode.collectAsState()
            val darkTheme = when (themeMode) {
                ThemeMode.System -> isSystemInDarkTheme()
                ThemeMode.Light -> false
                ThemeMode.Dark -> true
            }
            val context = LocalContext.current
            ArxivChatTheme(darkTheme = darkTheme) {
                val showSplash = remember { mutableStateOf(shouldShowSplashOnLaunch) }
                // Read once and remembered; after agreeing, only showPrivacyDialog changes.
                val hasAgreed = remember { Storage.hasAgreedPrivacy(context) }
                val showPrivacyDialog = remember { mutableStateOf(!hasAgreed) }
                // Order is splash, then the privacy dialog if not yet agreed, then the app.
                if (showSplash.value) {
                    ArxivSplashPage {
                        showSplash.value = false
                    }
                } else if (showPrivacyDialog.value) {
                    PrivacyPolicyDialog(
                        activity = this@MainActivity,
                        onAgree = {
                            showPrivacyDialog.value = false
                            (this@MainActivity.application as? MyApp)?.initUmeng()
                        },
                        onReject = {
                            this@MainActivity.finish()
                        }
                    )
                } else {
                    // A surface container using the 'background' color from the theme
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        App(themeViewModel)
                    }
                }
            }
        }
    }
}
