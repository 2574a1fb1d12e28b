/*
 * Builds the settings screen. The main composable reads the current user and the theme mode as
 * Compose state, filters and orders the setting items into groups, and passes them, together with
 * four dialog flags, to ArxivSettingPageContent inside a Scaffold. After the Scaffold it draws the
 * logout, email, language and delete-account dialogs whenever their flag is true, and each dialog
 * sets its own flag back to false from its callbacks. The other composables are shared building
 * blocks: plain, switch and radio rows, an account row, a membership card and an appearance block.
 * ArxivSettingPageBody maps a row tap to a dialog flag or to the login route, and a private
 * Context extension finds the hosting Activity for the language change.
 */
package com.peltatix.arxivchat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Divider
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.model.ArxivUser
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.ui.theme.getDividerColor
import com.peltatix.arxivchat.ui.theme.getSettingBackgroundColor
import com.peltatix.arxivchat.ui.theme.getSettingGroupBackground
import com.peltatix.arxivchat.utils.EmailInputDialog
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.utils.updateLanguage
import com.peltatix.arxivchat.viewmodel.ThemeViewModel

/**
 * 设置页主入口 Composable
 *
 * 职责：
 * - 分组展示设置项（账号、会员、用户信息、外观、帮助、关于、版本）
 * - 支持邮件相关操作
 * - 处理登出、邮箱输入、语言选择、删除账号等对话框
 *
 * @param navController 导航控制器，用于页面跳转
 * @param modifier 外部自定义修饰符
 * @param themeViewModel ThemeViewModel，包含主题状态
 */
@Composable
fun ArxivSettingPage(
    navController: NavController,
    modifier: Modifier = Modifier,
    themeViewModel: ThemeViewModel
) {
    // The no-argument collectAsState overload exists only for StateFlow, so the first composition
    // already sees the current user instead of a placeholder, and every new value recomposes the
    // page.
    val userFlow = ArxivUserManager.currentUser
    val user = userFlow.collectAsState()
    val context = LocalContext.current
    val colors = MaterialTheme.colorScheme
    // The MutableState holders are kept as objects so the same instances can be handed down to the
    // content composable. The delegated vars below read and write those same holders, so a flag
    // set deep in the content opens the matching dialog drawn at the end of this function.
    val showLanguageDialogState = remember { mutableStateOf(false) }
    val showLogoutDialogState = remember { mutableStateOf(false) }
    val showDeleteAccountDialogState = remember { mutableStateOf(false) }
    val showEmailDialogState = remember { mutableStateOf(false) }
    var showLanguageDialog by showLanguageDialogState
    var showLogoutDialog by showLogoutDialogState
    var showDeleteAccountDialog by showDeleteAccountDialogState
    var showEmailDialog by showEmailDialogState

    // Collected here only so the current ThemeMode value can be passed down. Changing the mode
    // through themeViewModel emits a new value and recomposes the page.
    val themeMode = themeViewModel.themeMode.collectAsState()
    // ──────────────────── 设置项分组逻辑 ────────────────────
    // 未登录时不显示“删除账号”
    val itemsToShow = remember(user.value) {
        // Keyed on user.value, so the list is rebuilt whenever the user changes, for example on
        // login or logout. Item order within the result follows the enum declaration order.
        SettingItem.values().filter { item ->
            when (item) {
                // DeleteAccount is kept only while a user is present. A guest therefore never gets
                // a row that could open the delete dialog.
                SettingItem.DeleteAccount -> user.value != null
                else -> true
            }
        }
    }
    // groupBy keeps the groups in the order they first appear in the filtered list. The sort below
    // then imposes the fixed display order.
    val groupedItems = itemsToShow.groupBy { it.group }
    val orderedGroups = listOf(
        SettingGroup.Account,
        SettingGroup.Membership,
        SettingGroup.UserInfo,
        SettingGroup.Appearance,
        SettingGroup.Support,
        SettingGroup.About,
        SettingGroup.Version
    )
    // Each pair is ranked by its group's position in orderedGroups, so Account gets 0 and Version
    // gets 6. sortedBy is stable, so items keep their order inside each group. A group missing
    // from orderedGroups would get index -1 from indexOf and sort ahead of every listed group.
    val sortedGroupedItems = groupedItems.toList().sortedBy { orderedGroups.indexOf(it.first) }
    // ──────────────────── 页面结构 ────────────────────
    Scaffold(
        topBar = {
            Surface(
                color = getSettingBackgroundColor(colors),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                ) {
                    Text(
                        text = context.getString(R.string.settings),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontManager.sourceHanSerifCN
                    )
                }
            }
        },
        containerColor = getSettingBackgroundColor(colors)
    ) { padding ->
        ArxivSettingPageContent(
            padding,
            sortedGroupedItems,
            user,
            navController,
            context,
            colors,
            themeMode,
            themeViewModel,
            showLogoutDialogState,
            showEmailDialogState,
            showLanguageDialogState,
            showDeleteAccountDialogState
        )
    }
    // ──────────────────── 登出确认弹窗 ────────────────────
    if (showLogoutDialog) {
        // Confirming first hides the dialog, then logs out through ArxivUserManager, then clears
        // the membership with null. The user flow then emits, and itemsToShow is recomputed
        // without DeleteAccount.
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    ArxivUserManager.logout(context)
                    ArxivMemberShipManager.updateMembership(null)
                }) {
                    Text(stringResource(R.string.logout_confirm_title))
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) {
                    Text(stringResource(R.string.logout_confirm_title))
                }
            },
            title = { Text(context.getString(R.string.logout_confirm_title)) },
            text = { Text(context.getString(R.string.logout_confirm_message)) }
        )
    }
    // ──────────────────── 邮箱输入弹窗 ────────────────────
    if (showEmailDialog) {
        // Both callbacks hide the dialog. Only the one-argument callback also stores the entered
        // value with Storage.saveEmail.
        EmailInputDialog(
            stringResource(R.string.dialog_email_send),
            { showEmailDialog = false },
            { email ->
                showEmailDialog = false
                Storage.saveEmail(context, email)
            }
        )
    }
    // ──────────────────── 语言选择弹窗 ────────────────────
    if (showLanguageDialog) {
        // The saved language is read each time the dialog composes. A missing value is mapped to
        // the tag of the first option, so when nothing is saved that option shows the check mark.
        val currentLanguage = Storage.getSavedLanguage(context) ?: ""
        // Each pair holds a language tag for updateLanguage and the label shown in its row. Only
        // the first label comes from string resources.
        val options = listOf(
            "" to context.getString(R.string.follow_system),
            "zh" to "简体中文",
            "en" to "English"
        )

        // There is no confirm button and the title is empty. A choice takes effect as soon as a
        // row is tapped.
        AlertDialog(
            onDismissRequest = { showLanguageDialog = false },
            confirmButton = {},
            title = {},
            text = {
                Column {
                    options.forEach { (tag, title) ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // updateLanguage needs an Activity, and LocalContext can be a
                                    // wrapper around it. findActivity walks the wrapper chain to
                                    // reach it.
                                    val activity = context.findActivity()
                                    // If no Activity is found, the language is left unchanged, but
                                    // the dialog still closes on the next line.
                                    activity?.let {
                                        updateLanguage(tag, it)
                                    }
                                    showLanguageDialog = false
                                }
                                .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Text(
                                text = title,
                                modifier = Modifier.weight(1f)
                            )
                            // Plain string equality on the tag decides which row shows the check
                            // icon, so exactly one row is marked when the saved tag matches an
                            // option.
                            if (currentLanguage == tag) {
                                Icon(
                                    Icons.Default.Check,
                                    null,
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                    }
                }
            }
        )
    }
    // ──────────────────── 删除账号弹窗 ────────────────────
    if (showDeleteAccountDialog) {
        // Confirming hides the dialog and then makes the same two calls as the logout dialog, in
        // the same order: ArxivUserManager.logout followed by updateMembership(null).
        AlertDialog(
            onDismissRequest = { showDeleteAccountDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteAccountDialog = false
                    ArxivUserManager.logout(context)
                    ArxivMemberShipManager.updateMembership(null)
                }) {
                    Text(context.getString(R.string.delete_account), fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteAccountDialog = false }) {
                    Text(context.getString(R.string.delete_account))
                }
            },
            title = { Text(context.getString(R.string.delete_account), fontWeight = FontWeight.Bold) },
            text = { Text(context.getString(R.string.delete_account_confirm)) }
        )
    }
}

/**
 * Renders each group as a section title followed by its rows. A tap is turned into a call that
 * sets one of the parent's dialog flags to true, or into navigation to the login route. The flag
 * setters are plain callbacks, so the dialogs themselves stay with the caller.
 */
@Composable
private fun ArxivSettingPageBody(
    sortedGroupedItems: List<Pair<SettingGroup, List<SettingItem>>>,
    user: ArxivUser?,
    controller: NavController,
    context: Context,
    colors: ColorScheme,
    themeMode: ThemeMode,
    model: ThemeViewModel,
    onShowLogoutDialog: (Boolean) -> Unit,
    onShowEmailDialog: (Boolean) -> Unit,
    onShowLanguageDialog: (Boolean) -> Unit,
    onShowDeleteAccountDialog: (Boolean) -> Unit,
    padding: PaddingValues
) {
    Column(
        modifier = Modifier
            .padding(padding)
    ) {
        // 分组内容
        sortedGroupedItems.forEach { (group, items) ->
            SectionTitle(group.title)
            // Every row gets a non-null onClick, so SettingRow makes each one clickable. Items
            // that fall into the empty else branch still show a ripple but do nothing.
            items.forEach { item ->
                SettingRow(
                    title = context.getString(item.titleRes),
                    subtitle = null,
                    icon = item.iconRes,
                    onClick = {
                        when (item) {
                            // These items open a dialog from this row; a guest's account row
                            // goes to login instead of the logout dialog.
                            SettingItem.Account -> if (user == null) controller.navigate("login_dialog") else onShowLogoutDialog(true)
                            SettingItem.PaperReceiveEmail -> onShowEmailDialog(true)
                            SettingItem.DeleteAccount -> onShowDeleteAccountDialog(true)
                            SettingItem.Language -> onShowLanguageDialog(true)
                            else -> {}
                        }
                    }
                )
            }
        }
    }
}

/**
 * 页面顶部标题栏
 */
@Composable
fun SimpleTopBar(title: String) {
    // The Box's TopStart alignment is overridden for the title, because the Text aligns itself to
    // Center inside the Box.
    Surface(color = MaterialTheme.colorScheme.background) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
    }
}

/**
 * 分组标题（如“账号”、“会员”等）
 */
@Composable
fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 0.dp, bottom = 4.dp),
        color = Color.Gray,
        fontSize = 14.sp,
        fontFamily = FontManager.sourceHanSerifCN
    )
}

/**
 * 设置项行（统一样式，可复用）
 * @param title 设置项标题
 * @param subtitle 副标题（可选）
 * @param icon 左侧图标（可选）
 * @param onClick 点击回调（可选）
 */
@Composable
fun SettingRow(
    title: String,
    subtitle: String? = null,
    @DrawableRes icon: Int? = null,
    onClick: (() -> Unit)? = null
) {
    // A null onClick disables the clickable modifier, so the row shows no ripple. The trailing
    // arrow is still drawn.
    val isClickable = onClick != null
    // clickable comes before padding, so the 16.dp padding is part of the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = isClickable) { onClick?.invoke() }
            .background(getSettingGroupBackground(MaterialTheme.colorScheme))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without an icon the title starts directly at the row's leading padding. The 30.dp size
        // includes 12.dp of end padding as a gap before the title.
        icon?.let {
            Icon(
                painterResource(it),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .padding(end = 12.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
        // Weight 1 makes the title take all the width left after the icon, subtitle and arrow.
        // Long titles are cut to one line with an ellipsis.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            fontFamily = FontManager.sourceHanSerifCN,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // An empty subtitle is treated the same as null, so no padded empty Text is laid out.
        subtitle?.takeIf { it.isNotEmpty() }?.let {
            Text(
                text = it,
                modifier = Modifier.padding(horizontal = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                fontSize = 14.sp,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
        // The arrow is drawn on every row, whether or not it is clickable.
        Icon(
            Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
        )
    }
}

/**
 * 会员卡片（背景图 + 文本，非会员时显示试用按钮）
 */
@Composable
fun MembershipCard(isVip: Boolean, onClickTrial: (() -> Unit)? = null) {
    // The container color is transparent, so the background image in the Box supplies the card's
    // look.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent), // 背景图代替颜色
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The two branches pick different background drawables. The VIP branch shows a single
            // message, while the other branch adds the trial button.
            if (isVip) {
                // With FillWidth the image is scaled to the card's width, and its scaled height
                // sets the height of the Box that the text is aligned within.
                Image(
                    painter = painterResource(id = R.drawable.ax_setting_vip_bg),
                    contentDescription = "Membership Background",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                Text(
                    text = stringResource(R.string.vip_membership_message),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp),
                    color = Color(0xFFAA5200),
                    fontSize = 16.sp,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            } else {
                Image(
                    painter = painterResource(id = R.drawable.ax_setting_no_vip_bg),
                    contentDescription = "Membership Background",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                Column(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.membership_unlockFeatures),
                        color = Color(0xFF12559A),
                        fontSize = 16.sp,
                        fontFamily = FontManager.sourceHanSerifCN
                    )
                    Spacer(Modifier.height(8.dp)) // 按钮与文本间距
                    // The clip is applied before the background, so the gradient is drawn with
                    // rounded corners. A tap with a null onClickTrial does nothing.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFA1D0FE),
                                        Color(0xFF2688FA)
                                    )
                                )
                            )
                            .clickable { onClickTrial?.invoke() }
                            .padding(horizontal = 16.dp, vertical = 6.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(R.string.free_trial),
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontFamily = FontManager.sourceHanSerifCN
                        )
                    }
                }
            }
        }
    }
}

/**
 * Only the Switch reacts to taps. The row itself has no clickable modifier, so tapping the title
 * or icon does not toggle anything.
 */
@Composable
fun SettingRowWithSwitch(
    @StringRes title: Int,
    @DrawableRes icon: Int? = null,
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)? = null
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(getSettingGroupBackground(MaterialTheme.colorScheme))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            icon?.let {
                Icon(
                    painter = painterResource(it),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .padding(end = 12.dp),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            Text(
                text = context.getString(title),
                fontSize = 16.sp,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
        // The switch shows the checked value it is given and reports a change through the
        // callback. It flips on screen only after the caller passes a new checked value.
        Switch(
            checked = checked,
            onCheckedChange = { onCheckedChange?.invoke(it) }
        )
    }
}

/**
 * A disabled row cannot be clicked, shows a disabled radio button, and is drawn faded.
 */
@Composable
fun SettingRowWithRadio(
    @StringRes title: Int,
    @DrawableRes icon: Int? = null,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // Disabled rows are drawn at 40% opacity. Because graphicsLayer comes after the background and
    // padding, the fade applies to the row's content and not to its background.
    val alpha = if (enabled) 1f else 0.4f
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(getSettingGroupBackground(MaterialTheme.colorScheme))
            .clickable(enabled = enabled && onClick != null) { onClick?.invoke() }
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .graphicsLayer(alpha = alpha),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            icon?.let {
                Icon(
                    painter = painterResource(it),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .padding(end = 12.dp),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            Text(
                text = context.getString(title),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
        // A disabled row passes null as the radio's onClick. The radio then takes no input even
        // apart from its enabled flag.
        RadioButton(
            selected = selected,
            onClick = if (enabled) onClick else null,
            enabled = enabled
        )
    }
}

/**
 * Shows the avatar and nickname when a user is present, otherwise a default icon and the login
 * prompt. The divider below is part of the same Column, so callers get both together.
 */
@Composable
fun AccountSettingRow(
    user: ArxivUser?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val colors = MaterialTheme.colorScheme
    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    getSettingGroupBackground(colors),
                    RoundedCornerShape(12.dp)
                )
                .clickable { onClick() }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val imgModifier = Modifier
                .size(60.dp)
                .clip(CircleShape)
            // Both a null user and a null or empty avatarUrl fall through to the default icon,
            // because isNullOrEmpty covers all three cases.
            if (!user?.avatarUrl.isNullOrEmpty()) {
                // rememberAsyncImagePainter is a Coil call, so the avatar is loaded from the URL
                // asynchronously.
                Image(
                    painter = rememberAsyncImagePainter(user?.avatarUrl),
                    contentDescription = "User Avatar",
                    modifier = imgModifier
                )
            } else {
                Icon(
                    imageVector = Icons.Default.AccountCircle,
                    contentDescription = "Default Avatar",
                    modifier = imgModifier,
                    tint = colors.onSurface.copy(alpha = 0.4f)
                )
            }
            Spacer(Modifier.width(12.dp))
            // A logged-in user whose nickname is null also sees the login prompt text.
            Text(
                text = user?.nickname ?: context.getString(R.string.click_to_login),
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
        Divider(
            modifier = Modifier.padding(horizontal = 16.dp),
            thickness = 0.5.dp,
            color = getDividerColor(colors)
        )
    }
}

/**
 * Turns the three-state ThemeMode into one switch and two radio rows. Every change is reported
 * through onModeSelected, and the displayed state always comes from currentMode.
 */
@Composable
fun AppearanceSection(
    currentMode: ThemeMode,
    onModeSelected: (ThemeMode) -> Unit
) {
    val colors = MaterialTheme.colorScheme
    // 跟随系统
    SettingRowWithSwitch(
        title = SettingItem.FollowSystem.titleRes,
        icon = SettingItem.FollowSystem.iconRes,
        checked = currentMode == ThemeMode.System,
        onCheckedChange = { checked -> onModeSelected(if (checked) ThemeMode.System else ThemeMode.Light) }
    )
    // 下方内容统一透明度和 enable 状态
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        thickness = 0.5.dp,
        color = getDividerColor(colors).copy(alpha = 0.1f)
    )
    // 浅色模式
    SettingRowWithRadio(
        title = SettingItem.LightMode.titleRes,
        icon = SettingItem.LightMode.iconRes,
        selected = currentMode == ThemeMode.Light,
        enabled = currentMode != ThemeMode.System,
        onClick = { onModeSelected(ThemeMode.Light) }
    )
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        thickness = 0.5.dp,
        color = getDividerColor(colors).copy(alpha = 0.1f)
    )
    // 深色模式
    SettingRowWithRadio(
        title = SettingItem.DarkMode.titleRes,
        icon = SettingItem.DarkMode.iconRes,
        selected = currentMode == ThemeMode.Dark,
        enabled = currentMode != ThemeMode.System,
        onClick = { onModeSelected(ThemeMode.Dark) }
    )
}

/**
 * Walks from this Context through each ContextWrapper's baseContext and returns the first Activity
 * found. If the chain reaches a Context that is not a wrapper, it returns null.
 */
private fun Context.findActivity(): Activity? {
    var ctx = this
    while (ctx is ContextWrapper) {
        // Activity is itself a ContextWrapper, so it is checked before unwrapping. Otherwise the
        // loop would step past it into its base context.
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
