/*
 * Sealed app event with one variant carrying an integer code; equal codes compare equal.
 */
package norsaria.driver.mobileapp.event

sealed class AppEvent {
    data class Event(val code: Int) : AppEvent()
}
