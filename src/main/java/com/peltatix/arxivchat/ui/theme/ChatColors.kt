package com.peltatix.arxivchat.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * 自定义 ChatColors 数据类
 * 用于定义聊天界面中使用的颜色
 *
 * @property userBubble 用户消息气泡背景色
 * @property botBubble 机器人/系统消息气泡背景色
 * @property userText 用户消息文本颜色
 * @property botText 机器人/系统消息文本颜色
 */
@Immutable // 声明为不可变类
data class ChatColors(
    val userBubble: Color,
    val botBubble: Color,
    val userText: Color,
    val botText: Color
)
