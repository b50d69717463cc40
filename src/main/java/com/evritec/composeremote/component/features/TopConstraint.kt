/*
 * Links only a child's end to reference's start, leaving its vertical position unconstrained;
 * invoke forwards to applyTopConstraint for use as a constraint lambda.
 */
package com.evritec.composeremote.component.features

import tech.annexflow.constraintlayout.compose.ConstrainScope
import tech.annexflow.constraintlayout.compose.ConstrainedLayoutReference

internal class TopConstraint(
    private val reference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    fun applyTopConstraint(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(reference.start)
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyTopConstraint(constrainScope)
    }
}
