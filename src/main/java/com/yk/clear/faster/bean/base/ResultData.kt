package com.yk.clear.faster.bean.base

/**
 * Success may hold null data; both error cases carry no data, so they fit any ResultData type.
 */
sealed class ResultData<out T:Any> {
    data class Success<out T:Any> (val data: T?=null):ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
    data class ErrorMessage(val message:String) :ResultData<Nothing>()

    override fun toString(): String {
        return when(this){
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
