/*
 * Maps the network paper model to the Room entity of each cached list and back, and maps the
 * detail and PDF models to entities that hold nested data as JSON text. The list mappers copy the
 * same shared fields and differ only in the extra fields each entity takes. List rows are read
 * back through CommonPaperEntity.toPaper, which returns null for the fields those rows do not
 * hold. Detail and PDF entities serialize lists with Gson on write and parse them back with
 * TypeTokens on read, so each write/read pair must use matching element types.
 */
package com.peltatix.arxivchat.room.utils

import com.peltatix.arxivchat.model.ArxivPDFModel
import com.peltatix.arxivchat.model.ArxivPDFPageModel
import com.peltatix.arxivchat.model.ArxivPDFTextModel
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.model.SubmissionHistory
import com.peltatix.arxivchat.room.entity.CommonPaperEntity
import com.peltatix.arxivchat.room.entity.FavoritePaperEntity
import com.peltatix.arxivchat.room.entity.FindPaperEntity
import com.peltatix.arxivchat.room.entity.FollowPaperEntity
import com.peltatix.arxivchat.room.entity.HotPaperEntity
import com.peltatix.arxivchat.room.entity.LatestPaperEntity
import com.peltatix.arxivchat.room.entity.PaperDetailEntity
import com.peltatix.arxivchat.room.entity.PaperDetailPDFInfoEntity
import com.peltatix.arxivchat.room.entity.ReadPaperEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The subject comes from the caller here, while the other list mappers store an empty subject.
 */
fun ArxivPaper.toEntity(subject: String): LatestPaperEntity = LatestPaperEntity(
    id = id,
    title = title,
    znTitle = znTitle,
    enSummary = enSummary,
    zhSummary = zhSummary,
    detailLink = detailLink,
    pdf = pdf,
    subjects = subjects,
    des = des,
    secondCat = secondCat,
    comments = comments,
    citeAs = cite_as,
    timestamp = timestamp,
    readingTime = readingTime,
    userOpt = userOpt,
    subject = subject
)

fun ArxivPaper.toHotEntity(): HotPaperEntity = HotPaperEntity(
    id = id,
    title = title,
    znTitle = znTitle,
    enSummary = enSummary,
    zhSummary = zhSummary,
    detailLink = detailLink,
    pdf = pdf,
    subjects = subjects,
    des = des,
    secondCat = secondCat,
    // The hot count, when present and non-blank, is shown in place of the comments
    comments = totalHotCount?.let {
        // A JSON null hot count counts as absent, so the paper's own comments are kept.
        if(it.isJsonNull) {
            null
        } else if(it.isJsonPrimitive) {
            // A string primitive's JSON text includes its quotes, which the trim removes: a number
            // 128 becomes "128", and a string "1.2k" becomes 1.2k.
            it.asJsonPrimitive.toString().trim('"')
        }else {
            // Arrays and objects are kept as their raw JSON text.
            it.toString()
        }
    }?.trim()?.ifEmpty { null } ?: comments,
    citeAs = cite_as,
    timestamp = timestamp,
    readingTime = readingTime,
    userOpt = userOpt,
    subject = "",
    0
)

/**
 * Like the hot mapper, this stores an empty subject and passes a trailing positional 0, but it
 * keeps the comments unchanged.
 */
fun ArxivPaper.toFindEntity(): FindPaperEntity = FindPaperEntity(
    id = id,
    title = title,
    znTitle = znTitle,
    enSummary = enSummary,
    zhSummary = zhSummary,
    detailLink = detailLink,
    pdf = pdf,
    subjects = subjects,
    des = des,
    secondCat = secondCat,
    comments = comments,
    citeAs = cite_as,
    timestamp = timestamp,
    readingTime = readingTime,
    userOpt = userOpt,
    subject = "",
    0
)

/**
 * Follow rows also keep the author id and name, which toPaper restores.
 */
fun ArxivPaper.toFollowEntity(): FollowPaperEntity = FollowPaperEntity(
    id = id,
    title = title,
    znTitle = znTitle,
    enSummary = enSummary,
    zhSummary = zhSummary,
    detailLink = detailLink,
    pdf = pdf,
    subjects = subjects,
    des = des,
    secondCat = secondCat,
    comments = comments,
    citeAs = cite_as,
    timestamp = timestamp,
    readingTime = readingTime,
    userOpt = userOpt,
    subject = "",
    author_id = authorId,
    author_name = authorName
)

/**
 * Read rows keep the same author fields as follow rows.
 */
fun ArxivPaper.toReadEntity(): ReadPaperEntity = ReadPaperEntity(
    id = id,
    title = title,
    znTitle = znTitle,
    enSummary = enSummary,
    zhSummary = zhSummary,
    detailLink = detailLink,
    pdf = pdf,
    subjects = subjects,
    des = des,
    secondCat = secondCat,
    comments = comments,
    citeAs = cite_as,
    timestamp = timestamp,
    readingTime = readingTime,
    userOpt = userOpt,
    subject = "",
    author_id = authorId,
    author_name = authorName
)

/**
 * Favorite rows carry the author fields plus a trailing positional 0, like the hot and find
 * entities.
 */
fun ArxivPaper.toFavoriteEntity(): FavoritePaperEntity = FavoritePaperEntity(
    id = id,
    title = title,
    znTitle = znTitle,
    enSummary = enSummary,
    zhSummary = zhSummary,
    detailLink = detailLink,
    pdf = pdf,
    subjects = subjects,
    des = des,
    secondCat = secondCat,
    comments = comments,
    citeAs = cite_as,
    timestamp = timestamp,
    readingTime = readingTime,
    userOpt = userOpt,
    subject = "",
    author_id = authorId,
    author_name = authorName,
    0
)

/**
 * List rows do not store znDes, the hot count, the submission history or the authors, so these
 * come back null here.
 */
fun CommonPaperEntity.toPaper(): ArxivPaper = ArxivPaper(
    id = id,
    title = title,
    znTitle = znTitle,
    enSummary = enSummary,
    zhSummary = zhSummary,
    detailLink = detailLink,
    pdf = pdf,
    subjects = subjects,
    des = des,
    znDes = null,
    secondCat = secondCat,
    comments = comments,
    totalHotCount = null,
    cite_as = citeAs,
    submission_history = null,
    authors = null,
    timestamp = timestamp,
    readingTime = readingTime,
    userOpt = userOpt,
    authorName = author_name,
    authorId = author_id
)

/**
 * This overload has no subject parameter and builds the detail entity. Nested lists are stored as
 * Gson JSON text, and a null list is written as the text null, which toModel parses back to null.
 */
fun ArxivPaper.toEntity(): PaperDetailEntity {
    return PaperDetailEntity(
        id = id,
        title = title,
        znTitle = znTitle,
        enSummary = enSummary,
        zhSummary = zhSummary,
        detailLink = detailLink,
        pdf = pdf,
        subjects = subjects,
        des = des,
        secondCat = secondCat,
        comments = comments,
        citeAs = cite_as,
        timestamp = timestamp,
        readingTime = readingTime,
        userOpt = userOpt,
        submissionHistoryJson = Gson().toJson(submission_history),
        authorsJson = Gson().toJson(authors),
        znDes = znDes
    )
}

/**
 * The TypeTokens here must match the element types that toEntity wrote. Author name and id are not
 * kept in detail rows, so they come back null.
 */
fun PaperDetailEntity.toModel(): ArxivPaper {
    return ArxivPaper(
        id = id,
        title = title,
        znTitle = znTitle,
        enSummary = enSummary,
        zhSummary = zhSummary,
        detailLink = detailLink,
        pdf = pdf,
        subjects = subjects,
        des = des,
        secondCat = secondCat,
        comments = comments,
        totalHotCount = null,
        cite_as = citeAs,
        timestamp = timestamp,
        readingTime = readingTime,
        userOpt = userOpt,
        submission_history = Gson().fromJson(submissionHistoryJson, object : TypeToken<List<SubmissionHistory>>() {}.type),
        authors = Gson().fromJson(authorsJson, object : TypeToken<List<String>>() {}.type),
        znDes = znDes,
        authorName = null,
        authorId = null
    )
}

/**
 * Only the page list is stored, as JSON in content. The row is keyed by the link passed in, not by
 * a value read from the model.
 */
fun ArxivPDFModel.toEntity(paperPDFLink: String): PaperDetailPDFInfoEntity = PaperDetailPDFInfoEntity(
    paperPDFLink = paperPDFLink,
    pdf = s3_url,
    content = Gson().toJson(this.text.pages)
)

/**
 * A null pdf column reads back as an empty string, and the pages are parsed with an explicit
 * TypeToken so they keep their page model type.
 */
fun PaperDetailPDFInfoEntity.toModel(): ArxivPDFModel = ArxivPDFModel(
    s3_url = pdf ?: "",
    text = ArxivPDFTextModel(
        pages = Gson().fromJson<List<ArxivPDFPageModel>>(content, object : TypeToken<List<ArxivPDFPageModel>>() {}.type)
    )
)
