/*
 * Sets the read flag for one paper, matched by id and second category, in five DAOs one after
 * another; an exception stops the remaining updates.
 */
package com.peltatix.arxivchat.viewmodel

internal class MarkPaperReadTask(
    private val viewModel: ArxivPaperDetailViewModel,
    private val paperId: Int,
    private val secondCat: String
) {
    suspend fun run() {
        viewModel.db.latestPaperDao().updateRead(paperId, secondCat, true)
        viewModel.db.hotPaperDao().updateRead(paperId, secondCat, true)
        viewModel.db.findPaperDao().updateRead(paperId, secondCat, true)
        viewModel.db.followPaperDao().updateRead(paperId, secondCat, true)
        viewModel.db.favoritePaperDao().updateRead(paperId, secondCat, true)
    }
}
