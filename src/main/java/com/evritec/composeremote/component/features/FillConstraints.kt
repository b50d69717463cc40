/*
 * Links a child's start and end to first's and its top and bottom to second's, so first sets its
 * horizontal bounds and second its vertical ones; invoke lets it act as a constraint lambda.
 */
package com.evritec.composeremote.component.features

import tech.annexflow.constraintlayout.compose.ConstrainScope
import tech.annexflow.constraintlayout.compose.ConstrainedLayoutReference

internal class FillConstraints(
    private val first: ConstrainedLayoutReference,
    private val second: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    fun applyFillConstraints(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(first.start)
        constrainScope.end.linkTo(first.end)
        constrainScope.top.linkTo(second.top)
        constrainScope.bottom.linkTo(second.bottom)
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyFillConstraints(constrainScope)
    }
}
