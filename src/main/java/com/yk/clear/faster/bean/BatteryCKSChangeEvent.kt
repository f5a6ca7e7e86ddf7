/*
 * A mutable battery readout in which every field defaults to empty or zero.
 */
package com.yk.clear.faster.bean

class BatteryCKSChangeEvent(
    var batteryVoltage: String = "",
    var batteryTem: String = "",
    var status: Int = 0,
    var percent: Int = 0,
    var batteryPercent: String = "",
    var batteryHealth: Int = 0
)
