/*
 * Order holder whose setOrder copies only order_id from an ObjOrder.
 */
package norsaria.driver.mobileapp.model

import norsaria.driver.mobileapp.`object`.ObjOrder

object OrderModel {
    class Order(var orderId: Long = 0) {
        fun setOrder(order: ObjOrder) {
            orderId = order.order_id
        }
    }
}
