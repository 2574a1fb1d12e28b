/*
 * Holds the signed-in user in a state flow that the app observes, seeded from Storage by init and
 * replaced by a server fetch, a login or a logout. Login saves the user before publishing it and
 * then sends a Login event. Logout clears storage and the flow at once, then sends Logout and
 * resets the per-user paper flags on a background coroutine. isLoggedIn reads the flow, so
 * fetchUserInfo does nothing until init or a login has set a user.
 */
package com.peltatix.arxivchat.network

import android.content.Context
import android.widget.Toast
import com.peltatix.arxivchat.model.ArxivUser
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.utils.AppContextProvider
import com.peltatix.arxivchat.utils.AppEvent
import com.peltatix.arxivchat.utils.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ArxivUserManager {

    private val _currentUser = MutableStateFlow<ArxivUser?>(null)
    val currentUser: StateFlow<ArxivUser?> = _currentUser.asStateFlow()

    fun init(context: Context) {
        val user = Storage.getCurrentUser(context)
        _currentUser.value = user
        // At start the membership is the stored user's, until the next login or payment.
        ArxivMemberShipManager.updateMembership(user?.membership)
    }

    /**
     * Without a user it returns without calling onComplete. A successful response with no body
     * sets the user to null and still reports true.
     */
    suspend fun fetchUserInfo(onComplete: ((Boolean, ArxivUser?) -> Unit)? = null) {
        if(!isLoggedIn()) return
        try {
            val response = ApiClient.apiService.getUserInfo()
            if (response.isSuccessful) {
                val user = response.body()?.data
                _currentUser.value = user
                onComplete?.invoke(true, user)
            } else {
                onComplete?.invoke(false, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onComplete?.invoke(false, null)
        }
    }

    suspend fun onLoginError(error: String){
        withContext(Dispatchers.Main) {
            Toast.makeText(AppContextProvider.context, error, Toast.LENGTH_LONG).show()
        }
    }

    suspend fun onLoginSuccess(context: Context, user: ArxivUser) {
        Storage.saveCurrentUser(context, user)
        _currentUser.emit(user)
        EventBus.send(AppEvent.Login)
    }

    fun logout(context: Context) {
        Storage.clearCurrentUser(context)
        _currentUser.value = null
        // The scope is created for each call and not kept, so the event and database reset run on
        // after logout returns and cannot be cancelled by the caller.
        CoroutineScope(Dispatchers.Default).launch {
            EventBus.send(AppEvent.Logout)
            val db = DatabaseModule.providePaperDataBase(context)
            val paperDetailDao = db.paperDetailDao()
            paperDetailDao.resetAllUserOpt()
        }
    }

    fun getUid(): String {
        // Returns an empty string when there is no user or its uid is null.
        return currentUser.value?.uid?.toString() ?: ""
    }

    fun isLoggedIn(): Boolean {
        return _currentUser.value != null
    }
}
