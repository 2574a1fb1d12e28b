/*
 * Holds one user record for Gson parsing. SerializedName maps the snake_case keys onto camelCase
 * properties, and properties without the annotation match keys by their own names.
 */
package com.peltatix.arxivchat.model

import com.google.gson.annotations.SerializedName

/**
 * Only uid, updatedAt and createdAt are non-null. Membership is nullable but has no default value,
 * so every Kotlin constructor call must pass it explicitly, even as null.
 */
data class ArxivUser(
    val uid: Int,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("given_name") val givenName: String? = null,
    @SerializedName("family_name") val familyName: String? = null,
    @SerializedName("apple_user_id") val appleUserId: String? = null,
    @SerializedName("google_user_id") val googleUserId: String? = null,
    @SerializedName("umeng_device_token") val umengDeviceToken: String? = null,
    val email: String? = null,
    val subjects: List<String>? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val nickname: String? = null,
    val sex: Int? = null,
    val province: String? = null,
    val city: String? = null,
    val country: String? = null,
    val language: String? = null,
    @SerializedName("unionid") val unionId: String? = null,
    @SerializedName("openid") val openId: String? = null,
    val membership: MembershipInfo?
)
