/*
 * Turns a loosely typed component map into a feature comparison table and renders it with Compose.
 * The first FeaturesTable reads a feature list, three spacing values, four optional child
 * component maps for the headers and icons, and a list of template children drawn inside every
 * feature row. Every value goes through the same chain: a failed lookup is printed and becomes
 * null, an absent key gets a default, a "{path}" string is resolved from variables, the result is
 * cast with a fallback, and withVariables is applied. The second FeaturesTable places these in a
 * ConstraintLayout: the basic header is pinned top-right, the spacer and premium header extend
 * leftward from it, and feature rows stack below the premium header, each with one icon cell per
 * column.
 */
package com.evritec.composeremote.component.features

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evritec.composeremote.component.map
import com.evritec.composeremote.component.DynamicComponent
import com.evritec.composeremote.component.resolveNestedVariable
import com.evritec.composeremote.component.withVariables
import com.evritec.composeremote.utils.LayoutVariables
import com.evritec.composeremote.utils.LocalLayoutVariables
import com.evritec.composeremote.utils.resolveVariable

import tech.annexflow.constraintlayout.compose.ConstraintLayout

/**
 * Map-driven overload. A key that is present but null stays null after the default step, then the
 * type cast turns it into the fallback, so {"featureList": null} and a missing "featureList" both
 * end as an empty list. For example, {"featureList": "{items}"} resolves "items" from the
 * component's "variables" map.
 */
@Composable
fun FeaturesTable(
    componentMap: Map<String, Any>,
    modifier: Modifier = Modifier,
) {
    // A value written as "{path}" is looked up in the component's variables
    val featureList = runCatching { componentMap["featureList"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"featureList"}") }
        .getOrNull()
        .let { it ?: if (componentMap.containsKey("featureList")) null else emptyList<Map<String, Any>>() }
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            // Drops the first and last characters, so "{plans#items}" becomes the path
            // "plans#items" and "{items}" becomes "items".
            val path = it.substring(1, it.lastIndex)
            // Paths containing "#" go through resolveNestedVariable. Any other path is looked up
            // with resolveVariable, using an empty map when the component has no variables.
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { it as? List<Map<String, Any>> ?: emptyList() }
        .withVariables(componentMap, "featureList".startsWith("gradient"))
        .let { it as List<Map<String, Any>> }
        .filter { item ->
            val name = runCatching { item["name"] }
                .onFailure { exception -> println("Error: ${exception.message} - ${"name"}") }
                .getOrNull()
                .let { it ?: if (item.containsKey("name")) null else "" }
                .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
                    // An item's name is resolved against that item's own "variables" entry, not
                    // the component's.
                    val path = it.substring(1, it.lastIndex)
                    if (path.contains("#")) resolveNestedVariable(item["variables"] as Map<String, Any?>, path) else resolveVariable(item["variables"] as? Map<String, Any> ?: emptyMap(), path)
                } else it }
                .let { it as? String ?: "" }
                .withVariables(item, "name".startsWith("gradient")) as String
            // Items whose resolved name is empty or only whitespace are dropped here, so they get
            // no row and no icon cells. A missing "name" defaults to "" and is dropped too.
            name.isNotBlank()
        }
        .map { item ->
            Feature(
                name = runCatching { item["name"] }
                    .onFailure { exception -> println("Error: ${exception.message} - ${"name"}") }
                    .getOrNull()
                    .let { it ?: if (item.containsKey("name")) null else "" }
                    .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
                        // The name is resolved a second time, in the same way as in the filter
                        // above, to build the Feature.
                        val path = it.substring(1, it.lastIndex)
                        if (path.contains("#")) resolveNestedVariable(item["variables"] as Map<String, Any?>, path) else resolveVariable(item["variables"] as? Map<String, Any> ?: emptyMap(), path)
                    } else it }
                    .let { it as? String ?: "" }
                    .withVariables(item, "name".startsWith("gradient")) as String,
                isPro = runCatching { item["isPro"] }
                    .onFailure { exception -> println("Error: ${exception.message} - ${"isPro"}") }
                    .getOrNull()
                    .let { it ?: if (item.containsKey("isPro")) null else false }
                    .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
                        // Only a real Boolean, or a "{path}" that resolves to one, counts; a
                        // literal string such as "true" fails the Boolean cast and becomes false.
                        val path = it.substring(1, it.lastIndex)
                        if (path.contains("#")) resolveNestedVariable(item["variables"] as Map<String, Any?>, path) else resolveVariable(item["variables"] as? Map<String, Any> ?: emptyMap(), path)
                    } else it }
                    .let { it as? Boolean ?: false }
                    .withVariables(item, "isPro".startsWith("gradient")) as Boolean,
                iconUrl = runCatching { item["iconUrl"] }
                    .onFailure { exception -> println("Error: ${exception.message} - ${"iconUrl"}") }
                    .getOrNull()
                    .let { it ?: if (item.containsKey("iconUrl")) null else "" }
                    .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
                        // A missing or non-String iconUrl becomes "".
                        val path = it.substring(1, it.lastIndex)
                        if (path.contains("#")) resolveNestedVariable(item["variables"] as Map<String, Any?>, path) else resolveVariable(item["variables"] as? Map<String, Any> ?: emptyMap(), path)
                    } else it }
                    .let { it as? String ?: "" }
                    .withVariables(item, "iconUrl".startsWith("gradient")) as String
            )
        }
        .let {
            // Row order in the table follows the order of the surviving items in the input list.
            FeatureList(it)
        }

    // A Number is truncated by toInt, so 12.7 gives 12.dp; a missing key or a non-numeric value
    // such as the string "12" gives 0.dp.
    val paddingBetweenHeaderAndFeatures = runCatching { componentMap["paddingBetweenHeaderAndFeatures"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"paddingBetweenHeaderAndFeatures"}") }
        .getOrNull()
        .let { it ?: if (componentMap.containsKey("paddingBetweenHeaderAndFeatures")) null else 0 }
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            val path = it.substring(1, it.lastIndex)
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { (it as? Number)?.toInt() ?: 0 }
        .withVariables(componentMap, "paddingBetweenHeaderAndFeatures".startsWith("gradient"))
        .let { (it as Int).dp }

    // Same rules as above; this gap is used above every row after the first.
    val paddingBetweenFeatures = runCatching { componentMap["paddingBetweenFeatures"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"paddingBetweenFeatures"}") }
        .getOrNull()
        .let { it ?: if (componentMap.containsKey("paddingBetweenFeatures")) null else 0 }
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            val path = it.substring(1, it.lastIndex)
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { (it as? Number)?.toInt() ?: 0 }
        .withVariables(componentMap, "paddingBetweenFeatures".startsWith("gradient"))
        .let { (it as Int).dp }

    // Same rules; this becomes the width of the spacer between the premium and basic columns.
    val paddingBetweenPremiumBasic = runCatching { componentMap["paddingBetweenPremiumBasic"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"paddingBetweenPremiumBasic"}") }
        .getOrNull()
        .let { it ?: if (componentMap.containsKey("paddingBetweenPremiumBasic")) null else 0 }
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            val path = it.substring(1, it.lastIndex)
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { (it as? Number)?.toInt() ?: 0 }
        .withVariables(componentMap, "paddingBetweenPremiumBasic".startsWith("gradient"))
        .let { (it as Int).dp }

    // Headers and icons have no default: a missing key, a null, or a non-map value leaves the map
    // null, withVariables is skipped, and the matching slot renders nothing.
    val premiumHeaderMap = runCatching { componentMap["premiumHeader"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"premiumHeader"}") }
        .getOrNull()
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            val path = it.substring(1, it.lastIndex)
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { it as? Map<String, Any> }
        ?.withVariables(componentMap, "premiumHeader".startsWith("gradient")) as Map<String, Any>?

    val basicHeaderMap = runCatching { componentMap["basicHeader"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"basicHeader"}") }
        .getOrNull()
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            val path = it.substring(1, it.lastIndex)
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { it as? Map<String, Any> }
        ?.withVariables(componentMap, "basicHeader".startsWith("gradient")) as Map<String, Any>?

    val supportedIconMap = runCatching { componentMap["supportedIcon"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"supportedIcon"}") }
        .getOrNull()
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            val path = it.substring(1, it.lastIndex)
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { it as? Map<String, Any> }
        ?.withVariables(componentMap, "supportedIcon".startsWith("gradient")) as Map<String, Any>?

    val unSupportedIconMap = runCatching { componentMap["unSupportedIcon"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"unSupportedIcon"}") }
        .getOrNull()
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            val path = it.substring(1, it.lastIndex)
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { it as? Map<String, Any> }
        ?.withVariables(componentMap, "unSupportedIcon".startsWith("gradient")) as Map<String, Any>?

    val featureChildren = runCatching { componentMap["featureChildren"] }
        .onFailure { exception -> println("Error: ${exception.message} - ${"featureChildren"}") }
        .getOrNull()
        .let { it ?: if (componentMap.containsKey("featureChildren")) null else emptyList<Map<String, Any>>() }
        .let { if (it is String && it.startsWith("{") && it.endsWith("}")) {
            // Template children; the whole list is drawn once inside each feature row.
            val path = it.substring(1, it.lastIndex)
            if (path.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, path) else resolveVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), path)
        } else it }
        .let { it as? List<Map<String, Any>> ?: emptyList() }
        .withVariables(componentMap, "featureChildren".startsWith("gradient")) as List<Map<String, Any>>

    // Hands typed values and slot lambdas to the layout overload; each slot lambda runs once per
    // use, so the icon maps are rendered once per row.
    FeaturesTable(
        featureList = featureList,
        paddingBetweenHeaderAndFeatures = paddingBetweenHeaderAndFeatures,
        paddingBetweenFeatures = paddingBetweenFeatures,
        paddingBetweenPremiumBasic = paddingBetweenPremiumBasic,
        feature = { param ->
            // Each feature's values are exposed to the children as "params"
            val params = param.values.mapValues { mapOf("value" to it.value as Any) }
            featureChildren.forEach { child ->
                val variables = LocalLayoutVariables.current["variables"] as Map<String, Map<String, Any>>
                // Adding "params" to the map replaces any existing "params" entry for these
                // children only. For a feature named Sync, params holds {"name": {"value":
                // "Sync"}, "iconUrl": {...}, "isPro": {"value": "false"}}. The cast above expects
                // the current layout variables to hold a "variables" map.
                LayoutVariables.provide(variables + ("params" to params)) {
                    // Called inside the row's RowScope, so every child of every feature is laid
                    // out horizontally in that row.
                    DynamicComponent(child)
                }
            }
        },
        premiumHeader = { premiumHeaderMap?.let { DynamicComponent(it) } },
        basicHeader = { basicHeaderMap?.let { DynamicComponent(it) } },
        supportedIcon = { supportedIconMap?.let { DynamicComponent(it) } },
        unSupportedIcon = { unSupportedIconMap?.let { DynamicComponent(it) } },
        modifier = modifier.map(componentMap)
    )
}

/**
 * Layout overload, with ready-made values and composable slots for the headers, the icons, and
 * each row's content.
 */
@Composable
fun FeaturesTable(
    featureList: FeatureList,
    paddingBetweenHeaderAndFeatures: Dp,
    paddingBetweenFeatures: Dp,
    paddingBetweenPremiumBasic: Dp,
    feature: @Composable RowScope.(FeatureParam) -> Unit,
    premiumHeader: @Composable BoxScope.() -> Unit,
    basicHeader: @Composable BoxScope.() -> Unit,
    supportedIcon: @Composable BoxScope.() -> Unit,
    unSupportedIcon: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize is applied after the caller's modifier, so the table takes all the space its
    // parent allows.
    ConstraintLayout(modifier = modifier.fillMaxSize()) {
        // The headers and the spacer are the fixed anchors; rows and cells get their own
        // references inside the loop.
        val (premiumHeaderRef, basicHeaderRef, spacerRef) = createRefs()

        // The premium header ends where the spacer starts and shares the basic header's top, so it
        // sits left of the gap on the same line.
        Box(
            modifier = Modifier.constrainAs(premiumHeaderRef) {
                end.linkTo(spacerRef.start)
                top.linkTo(basicHeaderRef.top)
            }
        ) {
            premiumHeader()
        }

        // Its width is the only thing setting the horizontal gap between the premium and basic
        // columns.
        Spacer(
            modifier = Modifier
                .width(paddingBetweenPremiumBasic)
                .constrainAs(spacerRef) {
                    end.linkTo(basicHeaderRef.start)
                    top.linkTo(basicHeaderRef.top)
                }
        )

        // The basic header is the root anchor at the parent's top-end; the spacer, premium header,
        // and all rows are positioned from it.
        Box(
            modifier = Modifier.constrainAs(basicHeaderRef) {
                top.linkTo(parent.top)
                end.linkTo(parent.end)
            }
        ) {
            basicHeader()
        }

        // rowRefs[i] is the reference the i-th row is placed below
        val rowRefs = MutableList(featureList.features.size) { createRef() }
        // The list starts as unused placeholder references. Slot 0 is set to the premium header,
        // and each row stores its own reference in the next slot, so each row is placed under the
        // row before it. With three features, rowRefs ends as [premiumHeaderRef, row0, row1]; the
        // last row's reference is never stored because no row follows it.
        featureList.features.forEachIndexed { index, item ->
            val rowRef = createRef()
            if (index == 0) {
                rowRefs[index] = premiumHeaderRef
            }
            if (index != featureList.features.lastIndex) {
                rowRefs[index + 1] = rowRef
            }

            // The row runs from the parent's start to the premium column's start, so feature
            // content fills the width left of both icon columns. Its top uses
            // paddingBetweenHeaderAndFeatures below the header for the first row and
            // paddingBetweenFeatures below the previous row after that.
            Row(
                modifier = Modifier.constrainAs(rowRef) {
                    start.linkTo(parent.start)
                    end.linkTo(premiumHeaderRef.start)
                    top.linkTo(
                        rowRefs[index].bottom,
                        if (index == 0) paddingBetweenHeaderAndFeatures else paddingBetweenFeatures
                    )
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                val current = featureList.features[index]
                // Every value is passed as a String; isPro is turned into "true" or "false" by
                // toString.
                feature(
                    FeatureParam(
                        mapOf(
                            "name" to current.name,
                            "iconUrl" to current.iconUrl,
                            "isPro" to current.isPro.toString()
                        )
                    )
                )
            }

            // Centered under the premium header and matched to the row's vertical extent; the
            // premium column shows supportedIcon for every feature.
            val premiumCellRef = createRef()
            Box(
                modifier = Modifier.constrainAs(premiumCellRef) {
                    start.linkTo(premiumHeaderRef.start)
                    end.linkTo(premiumHeaderRef.end)
                    top.linkTo(rowRef.top)
                    bottom.linkTo(rowRef.bottom)
                }
            ) {
                supportedIcon()
            }

            val basicCellRef = createRef()
            // Pro features get unSupportedIcon in the basic column, and all others get
            // supportedIcon.
            val basicIcon = if (item.isPro) unSupportedIcon else supportedIcon
            // Centered under the basic header and vertically inside the row, in the same way as
            // the premium cell.
            Box(
                modifier = Modifier.constrainAs(basicCellRef) {
                    start.linkTo(basicHeaderRef.start)
                    end.linkTo(basicHeaderRef.end)
                    top.linkTo(rowRef.top)
                    bottom.linkTo(rowRef.bottom)
                }
            ) {
                basicIcon()
            }
        }
    }
}
