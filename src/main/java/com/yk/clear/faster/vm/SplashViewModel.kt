package com.yk.clear.faster.vm

import app.base.data.source.repository.SplashRepository

import com.yk.clear.faster.vm.base.BaseViewModel

/**
 * 启动viewModel
 */
class SplashViewModel(splashhRepository: SplashRepository) : BaseViewModel() {

}
