/*
 * Lays out one intro page: a rounded, bordered full-width card, then a bold title and a dimmer
 * subtitle, all centred in a column with 24 dp side margins. isFirst alone picks the card's
 * content, the preview image or MembershipFeatureList. The caller supplies every colour, including
 * the card background and border, so the page does no theme lookup of its own; only the font is
 * fixed.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.utils.FontManager

/**
 * One intro page before the paywall: a card (the app preview on the first page, the member
 * features on the second) above a title and a subtitle.
 */
@Composable
internal fun IntroPreviewPage(
    title: String,
    subtitle: String,
    isDark: Boolean,
    cardBg: Color,
    border: Color,
    onSurface: Color,
    isFirst: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg),
            border = BorderStroke(1.dp, border),
            // A shadow reads poorly on a dark background, so the dark card is flat.
            elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 6.dp)
        ) {
            // Any page other than the first shows the feature list, so a caller with more than two
            // pages gets the list on each of them.
            if (isFirst) {
                // The image is inset 16 dp from the card's edge and scaled to the remaining width,
                // so the card's height follows the image's aspect ratio.
                Image(
                    painter = painterResource(R.drawable.paywall_intro_mock),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentScale = ContentScale.FillWidth
                )
            } else {
                // The arguments are passed by position: the full text colour, then a copy at 60%
                // alpha as the secondary colour, then a modifier giving the list 20 dp of padding
                // inside the card.
                MembershipFeatureList(
                    onSurface,
                    onSurface.copy(alpha = 0.6f),
                    Modifier.padding(20.dp)
                )
            }
        }
        // 28 dp separates the card from the title and 10 dp separates the title from the subtitle,
        // so the two texts stay grouped under the card.
        Spacer(modifier = Modifier.height(28.dp))
        Text(
            text = title,
            color = onSurface,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            fontFamily = FontManager.sourceHanSerifCN
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The subtitle is onSurface at 70% alpha, dimmer than the title but stronger than the
        // card's 60% secondary text.
        Text(
            text = subtitle,
            color = onSurface.copy(alpha = 0.7f),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            fontFamily = FontManager.sourceHanSerifCN
        )
    }
}
