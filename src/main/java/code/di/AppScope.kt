package code.di

import javax.inject.Scope

/** One instance for the whole app component */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope
