/*
 * Gives Hilt three CoroutineContext bindings in the singleton component, told apart by qualifier
 * annotations, so injected code asks for main, IO or default dispatching by annotation.
 */
package norsaria.driver.mobileapp.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Qualifier

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

@Qualifier
annotation class MainDispatcher

@Qualifier
annotation class IoDispatcher

@Qualifier
annotation class DefaultDispatcher

@Module
@InstallIn(SingletonComponent::class)
object DispatcherModule {
    /**
     * Bound as CoroutineContext, not CoroutineDispatcher, so injection sites must ask for that
     * type with the qualifier.
     */
    @Provides
    @MainDispatcher
    fun mainDispatcher(): CoroutineContext = Dispatchers.Main

    @Provides
    @IoDispatcher
    fun ioDispatcher(): CoroutineContext = Dispatchers.IO

    @Provides
    @DefaultDispatcher
    fun defaultDispatcher(): CoroutineContext = Dispatchers.Default
}
