/*
 * Holds one paper's fields together with an author id and name, implementing CommonPaperEntity by
 * overriding each of its properties.
 */
package com.peltatix.arxivchat.room.entity

import com.peltatix.arxivchat.model.UserOpt

/**
 * Unlike FindPaperEntity this is not a data class, so two instances are equal only when they are
 * the same object; subject, author_id and author_name can change after construction.
 */
class FollowPaperEntity(
    override val id: Int,
    override val title: String?,
    override val znTitle: String?,
    override val enSummary: String?,
    override val zhSummary: String?,
    override val detailLink: String?,
    override val pdf: String?,
    override val subjects: String?,
    override val des: String?,
    override val secondCat: String?,
    override val comments: String?,
    override val citeAs: String?,
    override val timestamp: Long?,
    override val readingTime: Int?,
    override val userOpt: UserOpt? = null,
    override var subject: String = "",
    override var author_id: Int?,
    override var author_name: String?
) : CommonPaperEntity
