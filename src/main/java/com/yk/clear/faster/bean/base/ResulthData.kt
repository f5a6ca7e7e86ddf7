package com.yk.clear.faster.bean.base

/**
 * Success may hold null data; both error cases carry no data, so they fit any ResulthData type.
 */
sealed class ResulthData<out T:Any> {
    data class Success<out T:Any> (val data: T?=null):ResulthData<T>()
    data class Error(val exception: Exception) : ResulthData<Nothing>()
    data class ErrorMessage(val message:String) :ResulthData<Nothing>()

    override fun toString(): String {
        return when(this){
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
