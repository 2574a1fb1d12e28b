/*
 * Draws one group of the settings list as a lazy-list item, with a layout chosen by the group's
 * kind. Membership and Account get their own single widgets. Every other group gets an optional
 * header and a card whose rows come from ArxivSettingGroupCardContent. The constructor holds the
 * screen's shared state and navigation, and invoke reads them during composition. Clicks either
 * navigate by route string or set one of the dialog flags to true, so whoever owns those flags
 * shows the dialog.
 */
package com.peltatix.arxivchat

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.model.ArxivUser
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.viewmodel.ThemeViewModel

/**
 * The MutableState flags are owned by the caller and shared with it. This class only ever sets
 * them to true and never sets them back to false.
 */
internal class ArxivSettingGroupItem(
    private val group: SettingGroup,
    private val userState: State<ArxivUser?>,
    private val navController: NavController,
    private val showLogoutDialog: MutableState<Boolean>,
    private val colors: ColorScheme,
    private val context: Context,
    private val themeViewModel: ThemeViewModel,
    private val items: List<SettingItem>,
    private val themeModeState: State<ThemeMode>,
    private val showEmailDialog: MutableState<Boolean>,
    private val showLanguageDialog: MutableState<Boolean>,
    private val showDeleteAccountDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Membership and Account skip the group header and card. Any other SettingGroup value goes
        // to the else branch, so a new group gets the generic layout unless it is given its own
        // case here.
        when (group) {
            SettingGroup.Membership -> {
                Box(
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The VIP status is read while composing, not when the card is clicked. The
                    // card shows whatever the manager reports at the time this item composes.
                    val isVip = ArxivMemberShipManager.isVip()
                    MembershipCard(
                        isVip = isVip,
                        onClickTrial = {
                            // Guests are sent to log in before they can open the payment page
                            val currentUser = userState.value
                            if (currentUser == null) {
                                // NavController.navigate with a route string throws if no
                                // destination in the graph matches. These routes must stay in step
                                // with the graph's route names.
                                navController.navigate("login_dialog")
                            } else {
                                navController.navigate("pay")
                            }
                        }
                    )
                }
            }

            SettingGroup.Account -> {
                Box(
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The user, or null for a guest.
                    val user = userState.value
                    // The click handler reads userState again at click time instead of using
                    // this value. A sign-in or sign-out after composition is then still honoured,
                    // and a guest goes to login instead of seeing the logout dialog.
                    AccountSettingRow(
                        user = user,
                        onClick = {
                            val currentUser = userState.value
                            if (currentUser == null) {
                                navController.navigate("login_dialog")
                            } else {
                                // Raising the flag only asks for the logout dialog. This branch is
                                // reached only when a user is signed in at click time.
                                showLogoutDialog.value = true
                            }
                        }
                    )
                }
            }

            else -> {
                // The 20dp top padding sets generic groups apart from the list above. The two
                // special groups use 16dp inside their Box instead.
                val groupModifier = Modifier.padding(top = 20.dp)
                Column(
                    modifier = groupModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // titleRes may be null. In that case no header Text is emitted and the card
                    // sits directly under the 20dp padding.
                    val groupTitle = group.titleRes
                    if (groupTitle != null) {
                        // The title is resolved through the given Context rather than
                        // stringResource, so it uses that Context's resources and configuration.
                        Text(
                            text = context.getString(groupTitle),
                            modifier = Modifier.padding(start = 24.dp, bottom = 8.dp),
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }

                    // The card fills the width less 12dp on each side. Its container uses the
                    // scheme's background colour with a slight 0.5dp elevation.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = colors.background),
                        elevation = CardDefaults.cardElevation(defaultElevation = 0.5.dp)
                    ) {
                        // The whole items list and the group are passed through unchanged. This
                        // class does no filtering, so choosing which rows belong to the group is
                        // left to the card content.
                        ArxivSettingGroupCardContent(
                            group = group,
                            themeViewModel = themeViewModel,
                            items = items,
                            themeModeState = themeModeState,
                            context = context,
                            navController = navController,
                            colors = colors,
                            showEmailDialog = showEmailDialog,
                            showLanguageDialog = showLanguageDialog,
                            showDeleteAccountDialog = showDeleteAccountDialog
                        )
                    }
                }
            }
        }
    }
}
