package code.di

import javax.inject.Scope

/** One instance per PresenterComponent, that is per screen or host */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PresenterScope
