/*
 * Listens for battery and power broadcasts for as long as the view model lives, and turns each one
 * into bean objects posted to LiveData for observers. The receiver is registered on the
 * application context when the view model is built and unregistered in onCleared. A battery-change
 * broadcast yields a formatted BatteryCKSChangeEvent on changeEvent and a BatteryCKSConnectEvent
 * on connectEvent. Plug and unplug broadcasts post to connectEvent and connectedState. The percent
 * field is the only state kept between broadcasts: a battery change writes it, and both connect
 * events copy it.
 */
package com.yk.clear.faster.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.yk.clear.faster.bean.BatteryCKSChangeEvent
import com.yk.clear.faster.bean.BatteryCKSConnectEvent

import java.text.DecimalFormat

class BatteryViewModel(mApp: Application) : AndroidViewModel(mApp) {

    private val application = mApp
    /**
     * The same instance is passed to registerReceiver and unregisterReceiver, so it must not be
     * replaced, or onCleared would not unregister what init registered.
     */
    private val batteryReceiver = BatteryBroadcastReceiver()
    val changeEvent: MutableLiveData<BatteryCKSChangeEvent> = MutableLiveData()


    val connectEvent: MutableLiveData<BatteryCKSConnectEvent> = MutableLiveData()
    val connectedState: MutableLiveData<Boolean> =MutableLiveData()

    /**
     * Stays 0 until the first battery-change broadcast arrives, so a power-connected event
     * received earlier reports 0 percent.
     */
    private var percent:Int =0

    init {
        // Registering here means broadcasts start flowing as soon as the view model exists;
        // onCleared is the only matching unregister.
        registerReceiver(application)
    }

    private fun registerReceiver(application: Application) {
        // Register broadcast receiver
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        filter.addAction(Intent.ACTION_BATTERY_LOW)
        filter.addAction(Intent.ACTION_BATTERY_OKAY)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        filter.addAction(Intent.ACTION_POWER_USAGE_SUMMARY)
        // 注册广播监听
        application.registerReceiver(batteryReceiver, filter)
    }



    override fun onCleared() {
        super.onCleared()
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so onCleared always finishes.
        try {
            // 注销广播监听
            application.unregisterReceiver(batteryReceiver)
        }catch (e:Exception){

        }
    }


    inner class BatteryBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            when (intent.action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    val event = BatteryCKSChangeEvent()
                    // 当前电池电压
                    val batteryVoltage = intent.getIntExtra("voltage", 0)
                    val df = DecimalFormat("#0.0")
                    // The voltage extra is in millivolts, so 4123 becomes "4.1V"; a missing extra
                    // gives "0.0V".
                    event.batteryVoltage = df.format(batteryVoltage/1000.toDouble()) + "V"
                    Log.d("BatteryState", "technology=${intent.getStringExtra("technology")}")

                    // 当前电池温度
                    val batteryTemperature = intent.getIntExtra("temperature", 0)
                    Log.d("BatteryState", "temperature=${batteryTemperature}")
                    // The temperature extra is in tenths of a degree Celsius, and integer division
                    // truncates toward zero, so 287 gives "28" and -15 gives "-1".
                    val batteryTem = (batteryTemperature / 10).toString()
                    // Appending two empty strings leaves the text equal to batteryTem.
                    event.batteryTem =  batteryTem + "" + ""

                    // 获取电池的当前状态
                    val status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)
                    event.status = status
                    Log.d("BatteryState", "status=${status}")
                    // 当前电池电量
                    // 当前电量的百分比
                    val level = intent.getIntExtra("level", 0)
                    Log.d("BatteryState", "level=${level}")
                    val scale = intent.getIntExtra("scale", 0)
                    Log.d("BatteryState", "scale=${scale}")
                    // Float division, then truncation, so level 57 with scale 100 gives 57, and
                    // level 199 with scale 255 gives 78. If scale is missing (0), the Float result
                    // is Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
                    val levelPercent = (level.toFloat() / scale.toFloat() * 100f).toInt()
                    percent=levelPercent
                    Log.d("BatteryState", "levelPercent=${levelPercent}%")
                    event.percent=levelPercent
                    event.batteryPercent = "$levelPercent" + "%"

                    val batteryHealth = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN)
                    event.batteryHealth=batteryHealth
                    // Only logs the health code; the value has already been stored in the event
                    // above, including for codes not listed here.
                    when(batteryHealth){
                        BatteryManager.BATTERY_HEALTH_UNKNOWN->{

                        }
                        BatteryManager.BATTERY_HEALTH_GOOD->{
                            Log.d("BatteryState", "BATTERY_HEALTH_GOOD")
                        }
                        BatteryManager.BATTERY_HEALTH_OVERHEAT->{
                            Log.d("BatteryState", "BATTERY_HEALTH_OVERHEAT")
                        }

                        BatteryManager.BATTERY_HEALTH_COLD->{
                            Log.d("BatteryState", "BATTERY_HEALTH_COLD")
                        }

                        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE->{
                            Log.d("BatteryState", "BATTERY_HEALTH_OVER_VOLTAGE")
                        }
                        BatteryManager.BATTERY_HEALTH_DEAD->{
                            Log.d("BatteryState", "BATTERY_HEALTH_DEAD")
                        }

                        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE->{
                            Log.d("BatteryState", "BATTERY_HEALTH_UNSPECIFIED_FAILURE")
                        }
                    }
                    // postValue hands the value to the main thread later; if several posts arrive
                    // before delivery, observers see only the last one.
                    changeEvent.postValue(event)

                    // connected is true only for the CHARGING or FULL status, and connectType is
                    // fixed at 1 here. The power-connected branch instead passes the actual
                    // plugged extra.
                    val connectEvent = BatteryCKSConnectEvent()
                    //判断是否正在充电
                    connectEvent.connected=status==BatteryManager.BATTERY_STATUS_CHARGING || status==BatteryManager.BATTERY_STATUS_FULL
                    connectEvent.connectType=1
                    connectEvent.percent=percent
                    connectEvent.batteryHealth=batteryHealth
                    connectEvent.batteryTem=batteryTem

                    // The qualifier is needed because the local val connectEvent shadows the
                    // property of the same name.
                    this@BatteryViewModel.connectEvent.postValue(connectEvent)
                }
                Intent.ACTION_BATTERY_LOW -> {
                    Log.d("BatteryState", "ACTION_BATTERY_LOW")
                }
                Intent.ACTION_BATTERY_OKAY -> {
                    Log.d("BatteryState", "ACTION_BATTERY_OKAY")
                }
                Intent.ACTION_POWER_CONNECTED -> {
                    Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                    // This broadcast carries no battery extras: they are read from the last
                    // battery change, which the system keeps sticky.
                    val battery = application.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: intent
                    //电池已充电的充电方式
                    val plugged = battery.getIntExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC)

                    // Other plug values are not logged but still pass through as connectType.
                    when (plugged) {
                        BatteryManager.BATTERY_PLUGGED_AC -> {
                            Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_AC")
                        }
                        BatteryManager.BATTERY_PLUGGED_USB -> {
                            Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_USB")
                        }
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> {
                            Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_WIRELESS")
                        }
                    }

                    // If the sticky battery intent was unavailable, battery is the power intent
                    // itself, so health falls back to UNKNOWN and temperature to 0.
                    val batteryHealth = battery.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN)

                    //温度获取
                    val temp = battery.getIntExtra("temperature", 0)
                    val batteryTem = (temp / 10).toString()

                    //充电连接状态
                    val connectEvent = BatteryCKSConnectEvent()
                    connectEvent.connected=true
                    connectEvent.connectType=plugged
                    // Taken from the last battery change, not from the battery intent read just
                    // above.
                    connectEvent.percent=percent
                    connectEvent.batteryHealth=batteryHealth
                    connectEvent.batteryTem=batteryTem
                    this@BatteryViewModel.connectEvent.postValue(connectEvent)

                    // connectedState changes only on plug and unplug broadcasts; battery changes
                    // never touch it.
                    connectedState.postValue(true)
                }
                Intent.ACTION_POWER_DISCONNECTED -> {
                    Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")

                    //充电连接状态
                    connectEvent.postValue(BatteryCKSConnectEvent(false))
                    // Only the constructor argument is set on this event; its other fields keep
                    // whatever the bean's defaults are.
                    connectedState.postValue(false)
                }
                Intent.ACTION_POWER_USAGE_SUMMARY -> {
                    Log.d("BatteryState", "ACTION_POWER_USAGE_SUMMARY")
                }
                "android.net.conn.CONNECTIVITY_CHANGE" -> {
                    Log.d("ConnectivityManager", "receiver")
                }
            }
        }
    }
}
