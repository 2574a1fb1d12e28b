/*
 * Runs user sign-in through WeChat or Google, and sends the Google profile to the backend. For
 * Google, signInWithGoogle shows the system credential picker with the request from
 * buildGoogleCredentialRequest, then turns the returned Bundle into a GoogleUserInfo with
 * handleGoogleResult. It posts that profile through the repository and hands the returned data to
 * ArxivUserManager. The WeChat path only dispatches an auth request through the injected IWXAPI.
 * isLoading is Compose state that brackets the Google flow for the UI.
 */
package com.peltatix.arxivchat.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.GoogleUserInfo
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.utils.AppContextProvider
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val GOOGLE_TAG = "CredentialManager"
// The web client id is a setting (settings.xml).
private val WEB_CLIENT_ID get() = AppContextProvider.context.getString(R.string.google_web_client_id)

@HiltViewModel
class ArxivLoginViewModel @Inject constructor(
    private val wxApi: IWXAPI,
    private val db: PaperDataBase,
    val repository: DataRepository
) : ViewModel() {

    // Observable Compose state with a private setter, so only this view model changes it; it is
    // true only while a Google sign-in coroutine is running.
    var isLoading by mutableStateOf(false)
        private set

    // The Boolean from sendReq only reports whether the SDK accepted the request; it is logged,
    // and the caller gets nothing back.
    fun sendWeChatLoginRequest() {
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "arxivchat_wechat_login"
        }
        val success = wxApi.sendReq(req)
        Log.d("WeChat", "sendReq success: $success")
    }

    // Builds a request with a single Sign in with Google option; the web client id is read from
    // resources on each call.
    suspend fun buildGoogleCredentialRequest(): GetCredentialRequest {
        val option = GetSignInWithGoogleOption.Builder(WEB_CLIENT_ID).build()
        return GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
    }

    // Any parse failure is logged and turned into null, so the caller skips the backend update
    // without telling the user.
    fun handleGoogleResult(data: Bundle): GoogleUserInfo? {
        return try {
            val credential = GoogleIdTokenCredential.createFrom(data)
            GoogleUserInfo(
                idToken = credential.idToken,
                displayName = credential.displayName,
                id = credential.id,
                givenName = credential.givenName,
                familyName = credential.familyName,
                profilePictureUri = credential.profilePictureUri
            )
        } catch (e: Exception) {
            Log.e("GoogleLogin", "解析失败", e)
            null
        }
    }

    // If context is not an Activity, this returns before launching anything, so isLoading never
    // changes.
    fun signInWithGoogle(context: Context, onDismiss: () -> Unit) {
        val activity = context as? Activity
        if (activity == null) {
            Log.e(GOOGLE_TAG, "Context 必须是 Activity 类型")
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // getCredential shows system UI, so the picker and the Activity-bound
                // CredentialManager are driven from the main thread.
                withContext(Dispatchers.Main) {
                    val credentialManager: CredentialManager = CredentialManager.create(activity)
                    val request: GetCredentialRequest = buildGoogleCredentialRequest()

                    val response: GetCredentialResponse = credentialManager.getCredential(
                        activity,
                        request
                    )
                    val credential = response.credential
                    val data = credential.data
                    val googleUserInfo = handleGoogleResult(data)
                    // Each step stops silently on null: no profile, no response or no response
                    // data means no login and no dismiss.
                    googleUserInfo?.let { userInfo ->
                        val response = repository.updateUserInfo(userInfo.toMap())
                        response?.let { response ->
                            response.data?.let {
                                // The login is recorded before onDismiss, so the dialog closes
                                // only after a successful backend reply.
                                ArxivUserManager.onLoginSuccess(context, it)
                                onDismiss()
                            }
                        }
                    }
                }
            } catch (e: GetCredentialException) {
                // Credential failures, including the user backing out, land here; a message
                // containing "canceled" in any case gets the interrupted wording.
                Log.e(GOOGLE_TAG, "Google 登录失败: ${e.message}", e)
                val errorMsg = when {
                    e.message?.contains("canceled", ignoreCase = true) == true -> "Google 登录被系统中断"
                    else -> "Google 登录失败：${e.message ?: "未知原因"}"
                }
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                // Other failures, including ones thrown by updateUserInfo, get a generic toast.
                Log.e(GOOGLE_TAG, "未知错误: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "发生未知错误：${e.message ?: "请稍后再试"}", Toast.LENGTH_LONG).show()
                }
            } finally {
                // Runs after success and after both failure branches, so the loading flag cannot
                // stay set.
                isLoading = false
            }
        }
    }
}
