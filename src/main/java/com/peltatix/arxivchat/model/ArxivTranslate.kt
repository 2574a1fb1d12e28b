package com.peltatix.arxivchat.model

import androidx.compose.ui.graphics.Color

import com.peltatix.arxivchat.R

/**
 * 获取状态对应的文本资源 ID
 */
@get:androidx.annotation.StringRes
val TranslateTask.statusResId: Int
    get() = when (status?.uppercase()) {
        "SUCCESS" -> R.string.translate_status_success
        "PROGRESS" -> R.string.translate_status_progress
        "TIMEOUT" -> R.string.translate_status_timeout
        "FAIL" -> R.string.translate_status_fail
        "START" -> R.string.translate_status_start
        "EXPIRED" -> R.string.translate_status_expired
        else -> 0
    }

/**
 * 获取状态对应的颜色
 */
val TranslateTask.statusColor: Color
    get() = when (status?.uppercase()) {
        "SUCCESS" -> Color(0xFF4CAF50)
        "PROGRESS" -> Color(0xFFFFA500)
        "TIMEOUT" -> Color(0xFF9C27B0)
        "FAIL" -> Color(0xFFF44336)
        "START" -> Color.Gray
        "EXPIRED" -> Color.Gray.copy(alpha = 0.6f)
        else -> Color.Gray
    }
