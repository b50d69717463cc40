/*
 * Places measured content by handing the placement scope and list to measurer.performLayout;
 * invoke forwards there so the instance can be passed where a placement lambda is expected.
 */
package com.evritec.composeremote.component.features

import androidx.compose.ui.layout.Placeable
import tech.annexflow.constraintlayout.compose.Measurer

class FeaturesTablePlacement(
    private val measurer: Measurer,
    private val list: List<*>
) : (Placeable.PlacementScope) -> Unit {
    fun placeContent(placementScope: Placeable.PlacementScope) {
        measurer.performLayout(placementScope, list)
    }

    override fun invoke(placementScope: Placeable.PlacementScope) {
        placeContent(placementScope)
    }
}
