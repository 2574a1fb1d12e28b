package com.peltatix.arxivchat.utils

import java.util.Locale

/** True when the app's language is Chinese. */
fun isChinese(): Boolean = Locale.getDefault().language == "zh"
