/*
 * Defines the app's main accent color and light and dark palettes for chat bubbles and their text,
 * one constant for each of the four ChatColors fields per theme.
 */
package com.peltatix.arxivchat.ui.theme

import androidx.compose.ui.graphics.Color

// 主色调
val AppColor = Color(0xFF2F9FF8)

/* 聊天消息气泡颜色 */
// 蓝色背景（用户消息气泡）
val LightChatUserBubble = Color(0xFF3399FF)
val LightChatBotBubble = Color(0xFFF5F5F5)  // 灰白色背景（系统消息气泡）
val LightChatUserText = Color(0xFFFFFFFF)      // 文字1：白色
val LightChatBotText = Color(0xFF000000)    // 文字2：黑色

// 深色主题（Dark Mode）
val DarkChatUserBubble = Color(0xFF3399FF)
val DarkChatBotBubble = Color(0xFF202020)   // 深灰色背景（深色主题系统气泡）
val DarkChatUserText = Color(0xFFFFFFFF)
val DarkChatBotText = Color(0xFFFFFFFF)
