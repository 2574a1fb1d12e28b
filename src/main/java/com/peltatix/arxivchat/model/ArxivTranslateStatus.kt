package com.peltatix.arxivchat.model

import androidx.compose.ui.graphics.Color

/** The function forms of [statusColor] and [statusResId] that the history page calls. */
fun getStatusColor(task: TranslateTask): Color = task.statusColor

fun getStatusResId(task: TranslateTask): Int = task.statusResId
