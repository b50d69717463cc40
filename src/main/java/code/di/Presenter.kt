package code.di

import javax.inject.Scope

/** A presenter binding: one presenter per PresenterComponent */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class Presenter
