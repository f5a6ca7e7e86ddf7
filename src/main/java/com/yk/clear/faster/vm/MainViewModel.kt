/*
 * A ViewModel that takes a MainRepository without storing it and holds only a private LiveData.
 */
package com.yk.clear.faster.vm

import cleaner.core.data.layer.repository.MainRepository

import androidx.lifecycle.MutableLiveData

import com.yk.clear.faster.vm.base.BaseViewModel

class MainViewModel(mainRepository: MainRepository) : BaseViewModel() {

    private val sampleLiveData = MutableLiveData<Any>()
}
