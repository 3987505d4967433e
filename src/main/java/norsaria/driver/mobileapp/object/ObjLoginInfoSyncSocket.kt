/*
 * Login data holding driver_baecha_hold_sec, which has no default.
 */
package norsaria.driver.mobileapp.`object`

class ObjLoginInfoSyncSocket(var driver_baecha_hold_sec: Int)
