/*
 * Wraps an InteractivePathItem as an adapter entry paired with InteractivePathItemView and the
 * wrapper layout resource.
 */
package code.data.adapters.interactivePathItem

import code.data.adapters.base.AdapterItem

import com.belreren.R

class InteractivePathItemInfo(model: InteractivePathItem) : AdapterItem<InteractivePathItem, InteractivePathItemView>(model) {

    override fun getLayoutRes(): Int = R.layout.view_interactive_path_item_wrapper
}
