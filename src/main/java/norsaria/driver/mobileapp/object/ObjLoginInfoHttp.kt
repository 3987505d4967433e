/*
 * Login data with two integer flag fields, both 0 (no flag set) by default, plus enums giving bit
 * 0x01 for each field.
 */
package norsaria.driver.mobileapp.`object`

class ObjLoginInfoHttp(var company_driver_app_config_flag: Int = 0, var driver_config_flag: Int = 0) {
    enum class DRIVER_APP_CONFIG_FLAG(val value: Int) {
        ORDER_ARV_LOCATE_MEMO_HIDE(0x01)
    }

    enum class DRIVER_CONFIG_FLAG(val value: Int) {
        ORDER_ARV_LOCATE_MEMO_VISIBLE(0x01)
    }
}
