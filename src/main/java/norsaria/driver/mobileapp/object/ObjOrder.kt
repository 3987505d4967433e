/*
 * Order record of an id and a state code, both defaulting to 0.
 */
package norsaria.driver.mobileapp.`object`

class ObjOrder(var order_id: Long = 0, var state_cd: Int = 0)
