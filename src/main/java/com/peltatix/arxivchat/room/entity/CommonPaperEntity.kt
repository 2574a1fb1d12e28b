/*
 * Common shape shared by the paper entities, so code can read any of them through one type.
 */
package com.peltatix.arxivchat.room.entity

import com.peltatix.arxivchat.model.UserOpt

interface CommonPaperEntity {
    val id: Int
    val title: String?
    val znTitle: String?
    val enSummary: String?
    val zhSummary: String?
    val detailLink: String?
    val pdf: String?
    val subjects: String?
    val des: String?
    val secondCat: String?
    val comments: String?
    val citeAs: String?
    val timestamp: Long?
    val readingTime: Int?
    val userOpt: UserOpt?//忽略
    var subject: String

    // 默认不保存作者信息
    var author_id: Int?
        get() = null
        set(value) {}
    /**
     * Like author_id, assignments are dropped and reads give null unless an implementer overrides
     * the property, as FavoritePaperEntity does with a column.
     */
    var author_name: String?
        get() = null
        set(value) {}
}
