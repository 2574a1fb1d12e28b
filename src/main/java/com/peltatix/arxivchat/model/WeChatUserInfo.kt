package com.peltatix.arxivchat.model

/**
 * 微信用户信息响应模型
 */
data class WeChatUserInfo(
    /**
     * 用户的唯一标识
     */
    val openid: String,

    /**
     * 用户昵称
     */
    val nickname: String,

    /**
     * 用户性别
     */
    val sex: Int,

    /**
     * 用户个人资料填写的省份
     */
    val province: String,

    /**
     * 用户个人资料填写的城市
     */
    val city: String,

    /**
     * 国家
     */
    val country: String,

    /**
     * 用户头像URL
     */
    val headimgurl: String,

    /**
     * 用户统一标识
     */
    val unionid: String?
)
