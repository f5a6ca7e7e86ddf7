/*
 * Declares Koin dependency wiring: view models are built from objects held as singletons, and both
 * module groups are combined into one list for loading at startup.
 */
package com.yk.clear.faster.app

import cleaner.core.data.layer.repository.FeedbackRepository
import cleaner.core.data.layer.repository.MainRepository
import cleaner.core.data.layer.repository.SplashRepository
import cleaner.core.data.layer.repository.api.FeedbackApi

import com.yk.clear.faster.vm.FeedbackViewModel
import com.yk.clear.faster.vm.MainViewModel
import com.yk.clear.faster.vm.SplashViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each get() resolves its constructor argument by type from whatever modules are loaded.
 */
val viewModelModule: Module = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { SplashViewModel(get()) }
    viewModel { MainViewModel(get()) }
}

// All repositories share the single FeedbackApi instance
val repositoryModule: Module = module {
    single { FeedbackApi() }
    single { FeedbackRepository(get()) }
    single { SplashRepository(get()) }
    single { MainRepository(get()) }
}

/**
 * Load both modules together, or the view models' get() calls cannot be resolved.
 */
val appModule: List<Module> = listOf(viewModelModule, repositoryModule)
