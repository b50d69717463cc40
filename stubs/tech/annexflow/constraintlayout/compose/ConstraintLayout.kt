// Stand-in for ConstraintLayout for Compose Multiplatform (tech.annexflow.compose:constraintlayout-
// compose-multiplatform), which the registry does not serve: a small constraint layout that places
// each child by its start/end/top/bottom links (to the parent or to other children, with margins),
// centres a child linked on both sides and stretches it with Dimension.fillToConstraints.
package tech.annexflow.constraintlayout.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp

/**
 * Only fillToConstraints and wrapContent exist here; the library's Dimension also has fixed,
 * percent and preferred forms.
 */
class Dimension private constructor(internal val fill: Boolean) {
    companion object {
        val fillToConstraints = Dimension(true)
        val wrapContent = Dimension(false)
    }
}

class ConstrainedLayoutReference internal constructor(internal val id: Any) {
    val start = HorizontalAnchor(this, isStart = true)
    val end = HorizontalAnchor(this, isStart = false)
    val top = VerticalAnchor(this, isTop = true)
    val bottom = VerticalAnchor(this, isTop = false)

    operator fun component1() = this
}

class HorizontalAnchor internal constructor(internal val ref: ConstrainedLayoutReference, internal val isStart: Boolean)
class VerticalAnchor internal constructor(internal val ref: ConstrainedLayoutReference, internal val isTop: Boolean)

internal class Link<A>(val anchor: A, val margin: Dp)

class ConstrainScope internal constructor(val parent: ConstrainedLayoutReference) {
    inner class HorizontalLink internal constructor() {
        internal var link: Link<HorizontalAnchor>? = null
        fun linkTo(anchor: HorizontalAnchor, margin: Dp = 0.dp) {
            link = Link(anchor, margin)
        }
    }

    inner class VerticalLink internal constructor() {
        internal var link: Link<VerticalAnchor>? = null
        fun linkTo(anchor: VerticalAnchor, margin: Dp = 0.dp) {
            link = Link(anchor, margin)
        }
    }

    val start = HorizontalLink()
    val end = HorizontalLink()
    val top = VerticalLink()
    val bottom = VerticalLink()
    var width: Dimension = Dimension.wrapContent
    var height: Dimension = Dimension.wrapContent
}

class ConstraintLayoutScope internal constructor() {
    internal val parentRef = ConstrainedLayoutReference("parent")
    internal val scopes = LinkedHashMap<Any, ConstrainScope>()
    private var next = 0

    val parent: ConstrainedLayoutReference get() = parentRef

    fun createRef(): ConstrainedLayoutReference = ConstrainedLayoutReference(next++)

    /** Each composition declares its references and constraints anew. */
    internal fun reset() {
        next = 0
        scopes.clear()
    }

    fun createRefs(): Refs = Refs()

    inner class Refs internal constructor() {
        operator fun component1() = createRef()
        operator fun component2() = createRef()
        operator fun component3() = createRef()
        // Destructuring stops at five references here; the library's createRefs gives up to
        // sixteen.
        operator fun component4() = createRef()
        operator fun component5() = createRef()
    }

    fun Modifier.constrainAs(ref: ConstrainedLayoutReference, constrainBlock: ConstrainScope.() -> Unit): Modifier {
        scopes[ref.id] = ConstrainScope(parentRef).apply(constrainBlock)
        return layoutId(ref.id)
    }
}

/** Places measured children by their constraints (see the file comment). */
class Measurer internal constructor() {
    private var placements: Map<Placeable, Pair<Int, Int>> = emptyMap()

    internal fun measure(
        scope: ConstraintLayoutScope, measurables: List<Measurable>, constraints: Constraints, density: Float,
    ): Pair<Int, Int> {
        // This takes the whole bounded width, and below the whole bounded height, where the
        // library's ConstraintLayout wraps its children unless a modifier sizes it; an unbounded
        // width gives only the minimum width, and only an unbounded height follows the children.
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
        val boundedHeight = if (constraints.hasBoundedHeight) constraints.maxHeight else null
        val xs = HashMap<Any, Pair<Int, Int>>().apply { put(scope.parentRef.id, 0 to width) }
        val ys = HashMap<Any, Pair<Int, Int>>().apply { put(scope.parentRef.id, 0 to (boundedHeight ?: 0)) }
        val placeables = HashMap<Any, Placeable>()
        val byId = measurables.associateBy { it.layoutId ?: Any() }
        fun px(dp: Dp) = (dp.value * density).toInt()
        fun hPos(a: HorizontalAnchor) = xs[a.ref.id]?.let { if (a.isStart) it.first else it.second }
        fun vPos(a: VerticalAnchor) = ys[a.ref.id]?.let { if (a.isTop) it.first else it.second }

        repeat(measurables.size + 1) {
            for ((id, c) in scope.scopes) {
                val m = byId[id] ?: continue
                if (id in xs && id in ys) continue
                val s = c.start.link?.let { l -> hPos(l.anchor)?.plus(px(l.margin)) }
                val e = c.end.link?.let { l -> hPos(l.anchor)?.minus(px(l.margin)) }
                if ((c.start.link != null && s == null) || (c.end.link != null && e == null)) continue
                val p = placeables.getOrPut(id) {
                    val w = if (c.width.fill && s != null && e != null) (e - s).coerceAtLeast(0) else null
                    m.measure(if (w != null) Constraints.fixedWidth(w) else if (constraints.hasBoundedWidth) Constraints(maxWidth = width) else Constraints())
                }
                val x = when {
                    s != null && e != null -> if (c.width.fill) s else s + (e - s - p.width) / 2
                    s != null -> s
                    e != null -> e - p.width
                    else -> 0
                }
                xs[id] = x to x + p.width
                // The height's fillToConstraints is never read: a child linked top and bottom
                // keeps its own height and is centred, unlike the library, which stretches it
                // between the two links.
                val t = c.top.link?.let { l -> vPos(l.anchor)?.plus(px(l.margin)) }
                val b = c.bottom.link?.let { l -> vPos(l.anchor)?.minus(px(l.margin)) }
                if ((c.top.link != null && t == null) || (c.bottom.link != null && b == null)) continue
                val y = when {
                    t != null && b != null -> t + (b - t - p.height) / 2
                    t != null -> t
                    b != null -> b - p.height
                    else -> 0
                }
                ys[id] = y to y + p.height
            }
        }
        placements = placeables.entries.associate { (id, p) -> p to ((xs[id]?.first ?: 0) to (ys[id]?.first ?: 0)) }
        val contentHeight = ys.filterKeys { it != scope.parentRef.id }.values.maxOfOrNull { it.second } ?: 0
        return width to (boundedHeight ?: constraints.constrainHeight(contentHeight))
    }

    fun performLayout(placementScope: Placeable.PlacementScope, measurables: List<*>) {
        with(placementScope) { placements.forEach { (p, xy) -> p.place(xy.first, xy.second) } }
    }
}

@Composable
fun ConstraintLayout(modifier: Modifier = Modifier, content: @Composable ConstraintLayoutScope.() -> Unit) {
    val scope = remember { ConstraintLayoutScope() }
    val measurer = remember { Measurer() }
    Layout(content = { scope.reset(); scope.content() }, modifier = modifier) { measurables, constraints ->
        val (w, h) = measurer.measure(scope, measurables, constraints, density)
        layout(w, h) { measurer.performLayout(this, measurables) }
    }
}
