/*
 * Wraps a value so that consume returns it only on the first call and null afterwards, while peek
 * returns it every time.
 */
package com.peltatix.arxivchat.network

class ConsumableEvent<T>(private val content: T) {
    private var hasBeenHandled = false

    // 消费事件：返回数据并标记为已消费（后续不再触发）
    fun consume(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    // 获取内容（不修改消费状态）
    fun peek(): T = content
}
