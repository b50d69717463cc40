/*
 * Sets a child beside first, its end linked to first's start, and aligns its top with second's
 * top; invoke forwards to applyConstraints so the instance works as a constraint lambda.
 */
package com.evritec.composeremote.component.features

import tech.annexflow.constraintlayout.compose.ConstrainScope
import tech.annexflow.constraintlayout.compose.ConstrainedLayoutReference

internal class PairConstraints(
    private val first: ConstrainedLayoutReference,
    private val second: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    fun applyConstraints(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(first.start)
        constrainScope.top.linkTo(second.top)
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyConstraints(constrainScope)
    }
}
