/*
 * Sets a shared flag to true whenever a collected LoadState is NotLoading; Loading and Error
 * values leave it as it is, and nothing here resets it.
 */
package com.peltatix.arxivchat.views

import androidx.compose.runtime.MutableState
import androidx.paging.LoadState
import kotlinx.coroutines.flow.FlowCollector

internal class HasLoadedCollector(private val hasLoadedInitialData: MutableState<Boolean>) : FlowCollector<LoadState> {
    override suspend fun emit(value: LoadState) {
        if (value is LoadState.NotLoading) {
            hasLoadedInitialData.value = true
        }
    }
}
