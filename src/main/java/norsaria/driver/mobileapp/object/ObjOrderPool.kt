/*
 * Mutable order list; remove drops every entry with a matching order_id and does nothing if none
 * match.
 */
package norsaria.driver.mobileapp.`object`

class ObjOrderPool {
    val list = ArrayList<ObjOrder>()

    fun remove(orderId: Long) {
        list.removeAll { it.order_id == orderId }
    }
}
