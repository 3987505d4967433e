package norsaria.driver.mobileapp.event

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

// Events sent before a collector comes are kept; each is handled once.
interface EventFlow<out T> : Flow<T>

class MutableEventFlow<T> private constructor(private val channel: Channel<T>) :
    EventFlow<T>, Flow<T> by channel.receiveAsFlow() {
    /**
     * With an unlimited buffer, emit never suspends; receiveAsFlow hands each value to only one
     * collector.
     */
    constructor() : this(Channel(Channel.UNLIMITED))

    suspend fun emit(value: T) = channel.send(value)
}

fun <T> MutableEventFlow<T>.asEventFlow(): EventFlow<T> = object : EventFlow<T>, Flow<T> by this {}
