/*
 * Starts the app in portrait, applies the saved language and theme, and then gates the main
 * content behind two steps: a splash page shown only on a fresh launch, then a privacy dialog
 * until the user agrees. After both, App hosts a top-level NavHost whose main route also receives
 * a second navigation controller for the content area. App mirrors the signed-in user's subject
 * list into local state and shows a category picker while a user is signed in with no subject
 * chosen. One ThemeViewModel is created in setContent and passed to App and the paper details
 * route.
 */
package com.peltatix.arxivchat

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavType
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.dialog.ArxivCategorySelectionDialog
import com.peltatix.arxivchat.dialog.PrivacyPolicyDialog
import com.peltatix.arxivchat.model.ArxivCategory
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.pages.ArxivSplashPage
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.ui.theme.ArxivChatTheme
import com.peltatix.arxivchat.utils.applyLanguage
import com.peltatix.arxivchat.viewmodel.ArxivCategorySelectionViewModel
import com.peltatix.arxivchat.viewmodel.ThemeViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // 强制竖屏显示
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The orientation is requested before super.onCreate, so the window is set up in portrait
        // from the start.
        super.onCreate(savedInstanceState)
        // The stored language (none stored: the system's) is applied before any text is read.
        Storage.getSavedLanguage(this)?.let { applyLanguage(it, this) }

        // Content draws behind the system bars, so layouts must apply window insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // A recreated activity (rotation, restored process) has saved state, so the splash runs
        // only on a true fresh launch.
        val shouldShowSplashOnLaunch = savedInstanceState == null

        setContent {
            // Created here once and passed down, so App and the paper details route share the same
            // theme state.
            val themeViewModel: ThemeViewModel = hiltViewModel()
            val themeMode by themeViewModel.themeMode.collectAsState()
            // System follows the device dark setting and recomposes when it changes; Light and
            // Dark ignore it.
            val darkTheme = when (themeMode) {
                ThemeMode.System -> isSystemInDarkTheme()
                ThemeMode.Light -> false
                ThemeMode.Dark -> true
            }
            val context = LocalContext.current
            ArxivChatTheme(darkTheme = darkTheme) {
                val showSplash = remember { mutableStateOf(shouldShowSplashOnLaunch) }
                // Agreement is read once per composition; a later change in storage is not picked
                // up until the activity is recreated.
                val hasAgreed = remember { Storage.hasAgreedPrivacy(context) }
                val showPrivacyDialog = remember { mutableStateOf(!hasAgreed) }
                // Gates run in order: for a first launch with no agreement, the splash, then the
                // privacy dialog, then App.
                if (showSplash.value) {
                    ArxivSplashPage {
                        showSplash.value = false
                    }
                } else if (showPrivacyDialog.value) {
                    // Rejecting finishes the activity; agreeing only hides the dialog for now and
                    // calls MyApp's init, which the safe cast skips if the application is not
                    // MyApp.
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

/**
 * Fills the screen with one centred, red, padded message.
 */
@Composable
fun UnsupportedScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "当前设备不支持该功能，请升级系统或安装最新的系统组件。",
            modifier = Modifier.padding(32.dp),
            color = Color.Red,
            textAlign = TextAlign.Center // 居中显示
        )
    }
}

@Composable
fun App(themeViewModel: ThemeViewModel) {
    // Two controllers: menuController drives the NavHost below, while navController is only handed
    // to MainScaffoldContent for its inner content.
    val context = LocalContext.current
    // --- 1. 导航控制器 ---
    val menuController = rememberNavController()             // 底部菜单导航
    val navController = rememberNavController()                 // 内容区导航

    // Requested outside the NavHost, so it belongs to the activity's view model store rather than
    // to any route.
    val viewModel: ArxivCategorySelectionViewModel = hiltViewModel()

    // --- 3. 状态管理 ---
    // 将网络结果转换为列表，使用 remember 缓存
    val currentUser by ArxivUserManager.currentUser.collectAsState()
    // Recomputed whenever currentUser changes; a signed-out user (null) gives an empty list.
    val networkSelectedCategoryIds = remember(currentUser) {
        currentUser?.subjects ?: emptyList()
    }
    // 保持 MutableList 以支持外部调用的学科修改
    val selectedCategoryIds = remember { mutableStateListOf<String>() }

    // 同步逻辑
    LaunchedEffect(networkSelectedCategoryIds) {
        // 仅在内容不同时替换
        if (selectedCategoryIds.toList() != networkSelectedCategoryIds) {
            // Replacement happens only when contents differ: local ["cs.AI"] against network
            // ["cs.AI"] is left alone, while network ["cs.LG"] clears and refills the list.
            selectedCategoryIds.clear()
            selectedCategoryIds.addAll(networkSelectedCategoryIds)
        }
    }

    // 弹窗显示状态：已登录且未选择学科时显示
    val showCategorySelectionDialog = remember {
        // Only the first value; the effect below keeps it in step afterwards.
        mutableStateOf(currentUser != null && networkSelectedCategoryIds.isEmpty())
    }
    LaunchedEffect(networkSelectedCategoryIds, currentUser) {
        // Signed in with no subjects gives true; signed out gives false even with an empty list.
        showCategorySelectionDialog.value = currentUser != null && networkSelectedCategoryIds.isEmpty()
    }


    // --- 3. 导航图 ---
    NavHost(
        navController = menuController,
        startDestination = "main_container"
    ) {
        composable("main_container") {
            // The start route; it gets both controllers plus the shared selection list and dialog
            // flag, so it can change subjects or reopen the picker.
            MainScaffoldContent(it, navController, menuController, themeViewModel, selectedCategoryIds, showCategorySelectionDialog)
        }
        composable("pay") {
            pay(navController = menuController)
        }
        // Both query arguments are optional: "searchResult?key=abc" yields subject "", and key may
        // also be null.
        composable(
            route = "searchResult?key={key}&subject={subject}", // 带查询参数的路由
            arguments = listOf(
                // 声明 "key" 参数
                navArgument("key") {
                    type = NavType.StringType
                    defaultValue = ""
                    nullable = true
                },
                // 声明 "subject" 参数
                navArgument("subject") {
                    type = NavType.StringType
                    defaultValue = ""
                    nullable = false
                }
            )
        ) {
            searchResult(menuController, context = context)
        }
        // Shown as a dialog over the current destination rather than replacing it.
        dialog("login_dialog") {
            loginDialog(menuController)
        }
        // authorName is a required path segment, so this route does not match without one.
        composable(
            "author_details/{authorName}", // 路由路径
            arguments = listOf(navArgument("authorName") { type = NavType.StringType })
        ) {
            authorDetails(menuController)
        }

        // 论文详情页路由
        composable(
            route = "car_details/{paperId}/{cat}", // 定义动态路由
            arguments = listOf(
                navArgument("paperId") { type = NavType.StringType },
                navArgument("cat") { type = NavType.StringType }
            )
        ) {
            // Both segments are required, as in "car_details/123/cs.AI".
            paperDetails(themeViewModel, menuController)
        }
    }

    // 4. 定义选择确认后的动作
    val onConfirmSelection = { newSelectedCategories: List<ArxivCategory> ->
        selectedCategoryIds.clear()
        selectedCategoryIds.addAll(newSelectedCategories.map { it.id })
        viewModel.commitSelection(context) {
            // With no subject selected the dialog stays open; otherwise dismissing has closed it.
            showCategorySelectionDialog.value = selectedCategoryIds.isEmpty()
            // Prints the list as it is when commitSelection invokes this lambda.
            println("同步完成，用户选择了: $selectedCategoryIds")
        }
    }

    // Always composed and switched by the visible flag; the initial selection is copied to a plain
    // list, so the dialog gets a snapshot rather than the live list.
    ArxivCategorySelectionDialog(
        categorySelectionViewModel = viewModel,
        visible = showCategorySelectionDialog.value,
        initialSelectedCategoryIds = selectedCategoryIds.toList(), // 将 SnapshotStateList 转换为普通 List
        onDismissRequest = {
            showCategorySelectionDialog.value = selectedCategoryIds.isEmpty()
        },
        onCategoriesSelected = onConfirmSelection
    )
}
