/*
 * Mutable app-wide holder for login data, the address view type, two order pools and the
 * auto-assigned order. Each stays null or 0 until other code sets it.
 */
package norsaria.driver.mobileapp.appmain

import norsaria.driver.mobileapp.`object`.ObjLoginInfoHttp
import norsaria.driver.mobileapp.`object`.ObjLoginInfoSyncSocket
import norsaria.driver.mobileapp.`object`.ObjOrder
import norsaria.driver.mobileapp.`object`.ObjOrderPool

class AppDoc {
    var loginKey: String? = null
    var mLoginInfoHttp: ObjLoginInfoHttp? = null
    var mLoginInfoSyncSocket: ObjLoginInfoSyncSocket? = null
    var mAddressViewType: Int = 0
    var mRecvOrderPool: ObjOrderPool? = null
    var mAutoAssignOrderPool: ObjOrderPool? = null
    var mAutoAssignOrder: ObjOrder? = null
    /**
     * Delegates to mAutoAssignOrder, so both names read and write the same value.
     */
    var autoAssignOrder: ObjOrder? by this::mAutoAssignOrder
}
