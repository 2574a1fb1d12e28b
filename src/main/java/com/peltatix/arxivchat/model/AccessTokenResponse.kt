/*
 * Token reply fields; unionid is the only one declared nullable.
 */
package com.peltatix.arxivchat.model

data class AccessTokenResponse(
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String,
    val openid: String,
    val scope: String,
    val unionid: String?
)
