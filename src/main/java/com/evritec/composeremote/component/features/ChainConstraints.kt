package com.evritec.composeremote.component.features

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
        constrainScope.e().a(constrainScope.d().d())
        constrainScope.c().a(reference.d())
        // Only index 0 uses firstMargin. For example, index 0 gets firstMargin and index 3 gets
        // otherMargin.
        val margin = if (index == 0) firstMargin else otherMargin
        // index must lie within 0 until references.size, otherwise this throws
        // IndexOutOfBoundsException.
        constrainScope.f().a(references[index].b(), margin)
        constrainScope.g(Dimension.a.a())
    }

    override fun invoke(constrainScope: ConstrainScope) {
        applyChainConstraints(constrainScope)
    }
}
