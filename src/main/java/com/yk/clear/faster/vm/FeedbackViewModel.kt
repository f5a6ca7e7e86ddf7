/*
 * Sends a feedback bean through the repository on the IO dispatcher inside BaseViewModel's launch.
 * On return it publishes the result's data to feedbackLiveData only for ResultData.Success; any
 * other result leaves the LiveData unchanged.
 */
package com.yk.clear.faster.vm

import cleaner.core.data.layer.repository.FeedbackRepository

import androidx.lifecycle.MutableLiveData

import com.yk.clear.faster.bean.FeedCKSbackBean
import com.yk.clear.faster.bean.base.ResultData
import com.yk.clear.faster.vm.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(feedbackRepository: FeedbackRepository) : BaseViewModel() {

    private val repository = feedbackRepository

    /**
     * 监听反馈返回结果
     */
    val feedbackLiveData = MutableLiveData<String>()


    /**
     * 反馈
     */
    fun getFeedback(bean: FeedCKSbackBean) = launch {
        //请求
        val result = withContext(Dispatchers.IO)
        {
            repository.send(bean)
        }
        //成功
        if (result is ResultData.Success) {
            // setValue rather than postValue, so this relies on launch resuming here on the main
            // thread.
            feedbackLiveData.value = result.data
        }

    }
}
