package com.peltatix.arxivchat.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/*
 * The call forms other files use for the colours of Color.kt and Theme.kt: appColor and
 * getAppColor() for AppColor, getX(colorScheme) for each ColorScheme.x, and isDark as a property
 * and as a plain function. They sit in their own file because next to the originals their JVM
 * names (getAppColor, getX(ColorScheme), isDark(ColorScheme)) would clash with those getters.
 */

val appColor: Color get() = AppColor

@Composable
@JvmName("composeAppColor")
fun getAppColor(): Color = AppColor

fun isDark(colorScheme: ColorScheme): Boolean = colorScheme.isDark()

@get:JvmName("isDarkScheme")
val ColorScheme.isDark: Boolean get() = isDark()

@Composable fun getSearchBarBackground(colorScheme: ColorScheme): Color = colorScheme.searchBarBackground
@Composable fun getSearchBarText(colorScheme: ColorScheme): Color = colorScheme.searchBarText
@Composable fun getSearchBarPlaceholder(colorScheme: ColorScheme): Color = colorScheme.searchBarPlaceholder
@Composable fun getSettingBackgroundColor(colorScheme: ColorScheme): Color = colorScheme.settingBackgroundColor
@Composable fun getSettingGroupBackground(colorScheme: ColorScheme): Color = colorScheme.settingGroupBackground
@Composable fun getDividerColor(colorScheme: ColorScheme): Color = colorScheme.dividerColor
@Composable fun getHomeTopTabBackground(colorScheme: ColorScheme): Color = colorScheme.homeTopTabBackground
@Composable fun getHomeTopTabSelectedBackground(colorScheme: ColorScheme): Color = colorScheme.homeTopTabSelectedBackground
@Composable fun getHomeActionCircleBorder(colorScheme: ColorScheme): Color = colorScheme.homeActionCircleBorder
@Composable fun getHomeListBackground(colorScheme: ColorScheme): Color = colorScheme.homeListBackground
@Composable fun getHomeCardBackground(colorScheme: ColorScheme): Color = colorScheme.homeCardBackground
@Composable fun getHomeTagBackground(colorScheme: ColorScheme): Color = colorScheme.homeTagBackground
@Composable fun getHomeTagText(colorScheme: ColorScheme): Color = colorScheme.homeTagText
@Composable fun getHomeSummaryBackground(colorScheme: ColorScheme): Color = colorScheme.homeSummaryBackground
@Composable fun getHomeSummaryLine(colorScheme: ColorScheme): Color = colorScheme.homeSummaryLine
@Composable fun getHomeSummaryText(colorScheme: ColorScheme): Color = colorScheme.homeSummaryText
@Composable fun getHomeMetaText(colorScheme: ColorScheme): Color = colorScheme.homeMetaText
@Composable fun getHomeCategoryText(colorScheme: ColorScheme): Color = colorScheme.homeCategoryText
@Composable fun getHomeSearchBorder(colorScheme: ColorScheme): Color = colorScheme.homeSearchBorder
