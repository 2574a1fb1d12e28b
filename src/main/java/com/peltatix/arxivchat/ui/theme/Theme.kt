/*
 * Sets up the app's Material 3 theme and the chat-bubble colors from one dark/light flag.
 * ArxivChatTheme picks one of two fixed color schemes and wraps the content in MaterialTheme.
 * Inside that, ProvideChatColors publishes a matching ChatColors set through LocalChatColors. The
 * ColorScheme extension getters do not read the flag. Instead they guess dark or light from the
 * scheme's background brightness, so screens need only MaterialTheme.colorScheme to get these
 * extra colors.
 */
package com.peltatix.arxivchat.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The primary, secondary and tertiary roles all use AppColor. This near-white background is what
 * makes isDark() return false for this scheme.
 */
private val LightColorScheme = lightColorScheme(
    primary = AppColor,
    secondary = AppColor,
    tertiary = AppColor,
    background = Color(0xFFF3F4F7),
    onBackground = Color(0xFF111318),
    surface = Color(0xFFF8F9FB),
    onSurface = Color(0xFF111318),
    surfaceVariant = Color(0xFFECEEF3),
    onSurfaceVariant = Color(0xFF6D717C),
    outline = Color(0xFFD3D7E0)
)

/**
 * The pure black background gives a brightness of 0 in isDark(), so every extension getter below
 * takes its dark branch for this scheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AppColor,
    secondary = AppColor,
    tertiary = AppColor,
    background = Color(0xFF000000),
    onBackground = Color(0xFFF2F4F8),
    surface = Color(0xFF171A21),
    onSurface = Color(0xFFF2F4F8),
    surfaceVariant = Color(0xFF262A34),
    onSurfaceVariant = Color(0xFFA3A8B5),
    outline = Color(0xFF363B48)
)

// 1. CompositionLocal 기본값은 static 이면서 라이트 색상으로 (Provider 없이 쓸 때의 폴백)
val LocalChatColors = staticCompositionLocalOf {
    ChatColors(
        userBubble = LightChatUserBubble,
        botBubble  = LightChatBotBubble,
        userText  = LightChatUserText,
        botText   = LightChatBotText
    )
}

// 2. Provider 에서 darkTheme 값으로 채워준다
@Composable
fun ProvideChatColors(
    darkTheme: Boolean,
    content: @Composable () -> Unit
) {
    // This is rebuilt on each recomposition rather than remembered. Because LocalChatColors is
    // static, a changed value recomposes the whole content subtree, not only the readers.
    val chat = if (darkTheme)
        ChatColors(
            userBubble = DarkChatUserBubble,
            botBubble  = DarkChatBotBubble,
            userText  = DarkChatUserText,
            botText   = DarkChatBotText
        )
    else
        ChatColors(
            userBubble = LightChatUserBubble,
            botBubble  = LightChatBotBubble,
            userText  = LightChatUserText,
            botText   = LightChatBotText
        )

    CompositionLocalProvider(LocalChatColors provides chat) {
        content()
    }
}

// 현재 ColorScheme 이 다크 모드인지 판단 (배경 색의 밝기로 추론)
fun ColorScheme.isDark(): Boolean =
    background.red * 0.2126f + background.green * 0.7152f + background.blue * 0.0722f < 0.5f

// 앱 전체 요소에서 색 표준 조회 (설정 화면/Tab 등)
val ColorScheme.searchBarBackground @Composable get() = if (isDark()) Color(0xFF171A21) else Color(0xFFF8F9FB)
/**
 * isDark() weights the gamma-encoded red, green and blue channels by 0.2126, 0.7152 and 0.0722.
 * For the light background F3F4F7 this gives about 0.953·0.2126 + 0.957·0.7152 + 0.969·0.0722 ≈
 * 0.957, which is light. Black gives 0, which is dark.
 */
val ColorScheme.searchBarText @Composable get() = if (isDark()) Color(0xFFE6E9EF) else Color(0xFF1A1D24)
val ColorScheme.searchBarPlaceholder @Composable get() = if (isDark()) Color(0xFFA3A8B5) else Color(0xFF8A8F99)
/**
 * Like the other getters, this follows whatever ColorScheme it is called on, including one not
 * built in this file. It switches at a brightness of exactly 0.5.
 */
val ColorScheme.settingBackgroundColor: Color @Composable get() = if (isDark()) Color(0xFF0E0F12) else Color(0xFFF3F4F7)
val ColorScheme.settingGroupBackground: Color @Composable get() = if (isDark()) Color(0xFF171A21) else Color(0xFFFFFFFF)
val ColorScheme.dividerColor: Color @Composable get() = if (isDark()) Color(0xFF2C303A) else Color(0xFFE8EBF1)
val ColorScheme.homeTopTabBackground: Color @Composable get() = if (isDark()) Color(0xFF262A34) else Color(0xFFECEEF3)
val ColorScheme.homeTopTabSelectedBackground: Color @Composable get() = if (isDark()) Color(0xFF3A3E4B) else Color(0xFFDDE1E8)
val ColorScheme.homeActionCircleBackground: Color @Composable get() = if (isDark()) Color(0xFF171A21) else Color(0xFFF1F2F6)
val ColorScheme.homeActionCircleBorder: Color @Composable get() = if (isDark()) Color(0xFF2F3340) else Color(0xFFDDE0E7)
val ColorScheme.homeListBackground: Color @Composable get() = if (isDark()) Color(0xFF000000) else Color(0xFFF3F4F7)
val ColorScheme.homeCardBackground: Color @Composable get() = if (isDark()) Color(0xFF171A21) else Color(0xFFF8F9FB)
val ColorScheme.homeTagBackground: Color @Composable get() = if (isDark()) Color(0xFF1C2B40) else Color(0xFFE8F2FF)
val ColorScheme.homeTagText: Color @Composable get() = if (isDark()) Color(0xFF79B9FF) else Color(0xFF5EA8E8)
val ColorScheme.homeSummaryBackground: Color @Composable get() = if (isDark()) Color(0xFF2A2518) else Color(0xFFF8F4E6)
val ColorScheme.homeSummaryLine: Color @Composable get() = if (isDark()) Color(0xFFF3C83D) else Color(0xFFF6C745)
val ColorScheme.homeSummaryText: Color @Composable get() = if (isDark()) Color(0xFFB6A57C) else Color(0xFF8A816A)
val ColorScheme.homeMetaText: Color @Composable get() = if (isDark()) Color(0xFF8F94A1) else Color(0xFF8A8F99)
val ColorScheme.homeCategoryText: Color @Composable get() = if (isDark()) Color(0xFFB0B4C0) else Color(0xFF5F646E)
val ColorScheme.homeBottomBarBackground: Color @Composable get() = if (isDark()) Color(0xFF171A21) else Color(0xFFF8F9FB)
val ColorScheme.homeBottomBarIndicator: Color @Composable get() = if (isDark()) Color(0xFF3A3E49) else Color(0xFFE3E6ED)
/**
 * In light mode the search field gets a transparent border, so the border only shows in dark mode.
 */
val ColorScheme.homeSearchBorder: Color @Composable get() = if (isDark()) Color(0xFF8D93A0) else Color.Transparent

@Composable
fun ArxivChatTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both schemes are top-level values, so this only chooses between two shared objects. Keying
    // on darkTheme makes a theme switch pick the other one.
    val colorScheme = remember(darkTheme) {
        if (darkTheme) DarkColorScheme else LightColorScheme
    }
    // Chat colors are provided inside MaterialTheme, so content can read both
    // MaterialTheme.colorScheme and LocalChatColors.
    MaterialTheme(colorScheme = colorScheme, typography = Typography()) {
        ProvideChatColors(darkTheme, content)
    }
}
