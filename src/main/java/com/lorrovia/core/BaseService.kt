/*
 * Empty open base that makes subclasses Koin components for dependency resolution.
 */
package com.lorrovia.core

import org.koin.core.component.KoinComponent

open class BaseService : KoinComponent
