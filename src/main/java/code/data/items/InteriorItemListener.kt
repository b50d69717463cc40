/*
 * Callback an InteriorItem uses to ask its row to redraw.
 */
package code.data.items

/** The view bound to an InteriorItem */
interface InteriorItemListener {
    fun onUpdateView()
}
