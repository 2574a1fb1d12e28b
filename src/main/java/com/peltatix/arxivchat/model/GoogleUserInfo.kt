package com.peltatix.arxivchat.model

import android.net.Uri

data class GoogleUserInfo(
    // 可以包含更多你需要从 GoogleSignInAccount 获取的字段
    val idToken: String?,
    val displayName: String?,
    val id: String?,
    val givenName: String?,
    val familyName: String?,
    val profilePictureUri: Uri?
) {
    // Only non-null values are added to the map
    fun toMap(): Map<String, Any> {
        return buildMap { idToken?.let { put("id_token", it) }
            // A null id leaves out both google_user_id and email.
            id?.let { put("google_user_id", it) } // Google 用户的唯一 ID
            id?.let { put("email", it) } // the id is also sent as the email value
            displayName?.let { put("nickname", it) }
            givenName?.let { put("given_name", it) }
            familyName?.let { put("family_name", it) }
            // The Uri is stored as its string form, so every value in the map is a String.
            profilePictureUri?.toString()?.let { put("avatar_url", it) }
        }
    }
}
