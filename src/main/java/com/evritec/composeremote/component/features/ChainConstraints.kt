/*
 * Places a child below references[index], stretched between the parent's start and reference's
 * start; invoke forwards here so the class serves as a constraint lambda.
 */
package com.evritec.composeremote.component.features

import androidx.compose.ui.unit.dp
import tech.annexflow.constraintlayout.compose.ConstrainScope
import tech.annexflow.constraintlayout.compose.ConstrainedLayoutReference
import tech.annexflow.constraintlayout.compose.Dimension

internal class ChainConstraints(
    private val reference: ConstrainedLayoutReference,
    private val references: List<ConstrainedLayoutReference>,
    private val index: Int,
    private val firstMargin: Float,
    private val otherMargin: Float
) : (ConstrainScope) -> Unit {
    fun applyChainConstraints(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(reference.start)
        // The first row gets firstMargin and later rows get otherMargin, so index 0 with
        // firstMargin 8 leaves an 8.dp gap.
        val margin = if (index == 0) firstMargin else otherMargin
        // index must lie within references, or the lookup throws.
        constrainScope.top.linkTo(references[index].bottom, margin.dp)
        constrainScope.width = Dimension.fillToConstraints
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyChainConstraints(constrainScope)
    }
}
