package com.yk.clear.faster.vm

import app.base.data.source.repository.MainRepository

import androidx.lifecycle.MutableLiveData

import com.yk.clear.faster.vm.base.BaseViewModel

class MainViewModel(mainhRepository: MainRepository) : BaseViewModel() {

    private val sampleLiveData = MutableLiveData<Any>()
}
