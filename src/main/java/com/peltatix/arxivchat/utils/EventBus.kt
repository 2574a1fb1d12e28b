package com.peltatix.arxivchat.utils

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** App-wide events that keep screens in step (sign-in state, follows, favourites). */
sealed class AppEvent {
    object Login : AppEvent()
    object Logout : AppEvent()
    object FollowChanged : AppEvent()
    object UpdateUserContentPage : AppEvent()
}

/** A hot stream of [AppEvent]s: only collectors subscribed at the time of a send receive it. */
object EventBus {
    private val _events = MutableSharedFlow<AppEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<AppEvent> = _events.asSharedFlow()

    suspend fun send(event: AppEvent) {
        _events.emit(event)
    }
}
