package com.peltatix.arxivchat

import android.app.Application
import android.content.pm.PackageManager
import com.peltatix.arxivchat.network.AXNonMemberUsageLimiter
import com.peltatix.arxivchat.network.ApiClient
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.utils.AppContextProvider
import com.umeng.commonsdk.UMConfigure
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The application: sets up the network client, the stored user, the non-member quotas and the
 * remote settings at start. The analytics SDK only collects once the user has agreed to the
 * privacy policy (initUmeng).
 */
@HiltAndroidApp(Application::class)
class MyApp : Hilt_MyApp() {
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        AppContextProvider.context = applicationContext
        ApiClient.init(this)
        ArxivUserManager.init(this)
        AXNonMemberUsageLimiter.init(this)
        appScope.launch { SettingsManager.fetchAndLoadSettings(this@MyApp) }
        // Pre-initialising collects and sends nothing; a user who agreed on an earlier launch gets
        // the full start right away.
        runCatching { UMConfigure.preInit(this, getString(R.string.umeng_app_key), channel()) }
        if (Storage.hasAgreedPrivacy(this)) initUmeng()
    }

    /**
     * Starts the analytics SDK after consent. It reports in the background, so an unreachable
     * service neither holds up nor stops the app.
     */
    fun initUmeng() {
        runCatching {
            UMConfigure.submitPolicyGrantResult(this, true)
            UMConfigure.init(this, getString(R.string.umeng_app_key), channel(), UMConfigure.DEVICE_TYPE_PHONE, "")
        }
    }

    /** The distribution channel from the manifest's CHANNEL meta-data, as HeaderHelper reads it. */
    private fun channel(): String =
        runCatching {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.getString("CHANNEL")
        }.getOrNull() ?: "official"
}
