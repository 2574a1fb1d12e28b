/*
 * On a login event, this refetches the open paper's detail and copies its user options into the
 * local database and into the view model's state.
 */
package com.peltatix.arxivchat.viewmodel

import com.peltatix.arxivchat.room.dao.updateUserOpt
import com.peltatix.arxivchat.utils.AppEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ArxivPaperDetailEventCollector(
    private val viewModel: ArxivPaperDetailViewModel
) : FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        if (value !is AppEvent.Login) return
        // Without an id or a second category there is nothing to refetch, so the event is dropped.
        val id = viewModel.paperDetails.value?.id ?: return
        val secondCat = viewModel.paperDetails.value?.secondCat ?: return
        val newOpt = viewModel.dataRepository.getPaperDetail(secondCat, id)?.data?.userOpt
        if (newOpt != null) {
            viewModel.db.paperDetailDao().updateUserOpt(id, secondCat, newOpt)
            viewModel._paperDetails.value = viewModel._paperDetails.value?.copy(userOpt = newOpt)
        }
    }
}
