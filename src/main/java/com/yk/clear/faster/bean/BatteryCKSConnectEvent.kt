/*
 * A charger connection snapshot whose defaults describe a disconnected battery at zero.
 */
package com.yk.clear.faster.bean

class BatteryCKSConnectEvent(
    var connected: Boolean = false,
    var connectType: Int = 0,
    var percent: Int = 0,
    var batteryHealth: Int = 0,
    var batteryTem: String = ""
)
