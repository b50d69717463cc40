package code.di

import dagger.Module

/**
 * The ViewModel bindings of the app graph: ImageCategoryViewModel and ImageViewModel, keyed by
 * their class and served through AppViewModelFactory (DaggerAppComponent.createViewModelMap).
 */
@Module
class ViewModelModuleProvides
