package com.yk.clear.faster.vm

import cleaner.core.data.layer.repository.SplashRepository

import com.yk.clear.faster.vm.base.BaseViewModel

/**
 * 启动viewModel
 */
class SplashViewModel(splashRepository: SplashRepository) : BaseViewModel() {

}
