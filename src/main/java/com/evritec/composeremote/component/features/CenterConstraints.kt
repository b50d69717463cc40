/*
 * Pins a child to the parent's top-end corner by linking end to end and top to top; invoke lets
 * the object serve as a constraint lambda.
 */
package com.evritec.composeremote.component.features

import tech.annexflow.constraintlayout.compose.ConstrainScope

internal object CenterConstraints : (ConstrainScope) -> Unit {
    fun applyCenterConstraints(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.top.linkTo(constrainScope.parent.top)
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyCenterConstraints(constrainScope)
    }
}
