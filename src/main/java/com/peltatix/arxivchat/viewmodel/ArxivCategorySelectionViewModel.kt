/*
 * Keeps two Compose state lists, selected and available arXiv categories, which setup fills once
 * from the given lists with no overlap. addCategory and removeCategory move one category between
 * the lists, and moveSelectedCategory reorders the selected one. commitSelection saves the
 * selected ids locally, pushes them to the repository on the IO dispatcher, refreshes the stored
 * user, then calls onComplete on the main thread.
 */
package com.peltatix.arxivchat.viewmodel

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peltatix.arxivchat.model.ArxivCategory
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.utils.Storage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class ArxivCategorySelectionViewModel @Inject constructor(
    private val repository: DataRepository
) : ViewModel() {

    /**
     * The user can reorder this list, and commitSelection saves and pushes the ids in this order.
     */
    val selectedCategories = mutableStateListOf<ArxivCategory>()
    val availableCategories = mutableStateListOf<ArxivCategory>()

    /**
     * 初始化分类数据
     * @param initialAll 所有可用分类
     * @param initialSelected 当前已选分类
     */
    fun setup(initialAll: List<ArxivCategory>, initialSelected: List<ArxivCategory>) {
        // 仅在列表为空时初始化，防止重复加载
        if (selectedCategories.isEmpty() && availableCategories.isEmpty()) {
            selectedCategories.addAll(initialSelected)
            // 过滤掉已选项
            availableCategories.addAll(initialAll.filter { it !in initialSelected })
        }
    }

    /**
     * 添加分类
     */
    fun addCategory(category: ArxivCategory) {
        // A category that is already selected is ignored. Otherwise it is removed from the
        // available list, which does nothing if it was not there.
        if (category !in selectedCategories) {
            selectedCategories.add(category)
            availableCategories.remove(category)
        }
    }

    /**
     * 移除分类
     */
    fun removeCategory(category: ArxivCategory) {
        selectedCategories.remove(category)
        // This guard keeps duplicates out of the available list. A category that was never
        // selected is still added here if it is missing.
        if (category !in availableCategories) {
            availableCategories.add(category)
            if (availableCategories.size > 1) {
                // Sorting by id puts a returned category back in its id position, not at the end.
                availableCategories.sortBy { it.id }
            }
        }
    }

    /**
     * 调整已选列表中分类的顺序
     */
    fun moveSelectedCategory(fromIndex: Int, toIndex: Int) {
        if (fromIndex == toIndex) return
        // Out-of-range indices return quietly instead of throwing.
        if (fromIndex < 0 || fromIndex >= selectedCategories.size ||
            toIndex < 0 || toIndex >= selectedCategories.size
        ) return

        // toIndex counts positions after the removal, so moving index 0 to 2 in [A, B, C] gives
        // [B, C, A].
        val item = selectedCategories.removeAt(fromIndex)
        selectedCategories.add(toIndex, item)
    }

    /**
     * 保存并提交变更到服务器
     * @param context Android 上下文
     * @param onComplete 操作完成后的回调
     */
    fun commitSelection(context: Context, onComplete: () -> Unit) {
        // The ids are read on the calling thread before the coroutine starts, so later edits to
        // the list do not change what is saved or pushed.
        val selectedIds = selectedCategories.map { it.id }

        // 1. 本地持久化
        Storage.saveSelectedCategories(context, selectedIds)

        // 2. 推送到服务器
        viewModelScope.launch(Dispatchers.IO) {
            // 以空字符串作为第一个参数同步订阅
            repository.syncPushSubscription("", selectedIds)
            // The server keeps the subjects on the user, which drives the Latest tabs; the stored
            // user is refreshed so the choice is still there after a restart.
            ArxivUserManager.fetchUserInfo { ok, user -> if (ok && user != null) Storage.saveCurrentUser(context, user) }

            // The callback runs on the main thread only after the push and the fetchUserInfo calls
            // return.
            withContext(Dispatchers.Main) {
                onComplete()
            }
        }
    }
}
