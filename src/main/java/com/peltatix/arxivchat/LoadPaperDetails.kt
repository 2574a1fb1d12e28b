/*
 * Passes a paper's category and numeric id to the detail view model; non-numeric ids throw.
 */
package com.peltatix.arxivchat

import com.peltatix.arxivchat.viewmodel.ArxivPaperDetailViewModel

internal fun loadPaperDetails(detailViewModel: ArxivPaperDetailViewModel, cat: String, paperId: String) {
    detailViewModel.fetchPaperDetails(cat, paperId.toInt())
}
