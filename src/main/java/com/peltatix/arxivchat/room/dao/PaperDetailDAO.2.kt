package com.peltatix.arxivchat.room.dao

import com.peltatix.arxivchat.model.UserOpt

/**
 * Flattens UserOpt into the field-wise overload; isRead is not passed on.
 */
suspend fun PaperDetailDAO.updateUserOpt(id: Int, cat: String, userOpt: UserOpt) =
    updateUserOpt(id, cat, userOpt.isUp, userOpt.isDown, userOpt.isFavorite, userOpt.upCount, userOpt.downCount)
