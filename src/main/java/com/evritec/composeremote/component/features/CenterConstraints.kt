package com.evritec.composeremote.component.features

import tech.annexflow.constraintlayout.compose.ConstrainScope

/**
 * This object holds no state, so one instance is shared. Both links take their anchors from the
 * scope itself.
 */
internal object CenterConstraints : (ConstrainScope) -> Unit {
    fun applyCenterConstraints(constrainScope: ConstrainScope) {
        constrainScope.c().a(constrainScope.d().c())
        constrainScope.f().a(constrainScope.d().e())
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyCenterConstraints(constrainScope)
    }
}
