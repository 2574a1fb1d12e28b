package com.peltatix.arxivchat.utils

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.peltatix.arxivchat.R

/**
 * The app's font families over the bundled res/font files. No Source Han Serif file is bundled
 * (R.font has none), so sourceHanSerifCN is built from the bundled regular and semibold files.
 */
object FontManager {
    val sourceHanSerifCN: FontFamily = FontFamily(
        Font(R.font.alibaba_puhuiti_55_regular, FontWeight.Normal),
        Font(R.font.semibold, FontWeight.SemiBold),
        Font(R.font.alibaba_puhuiti_85_bold, FontWeight.Bold),
    )

    val alibabaPuHuiTi: FontFamily = FontFamily(
        Font(R.font.alibaba_puhuiti_55_regular, FontWeight.Normal),
        Font(R.font.alibaba_puhuiti_75_semibold, FontWeight.SemiBold),
        Font(R.font.alibaba_puhuiti_85_bold, FontWeight.Bold),
    )
}
