/*
 * Renders an ItemLanguage as a title, a subtitle and a radio button. Assigning a non-null model
 * copies all three values into the bound views. Assigning null leaves the views showing the
 * previous values. prepareView does nothing beyond its edit-mode check.
 */
package code.data.adapters.itemlanguage

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import code.ui.widget.BaseRelativeLayout
import code.utils.bindView
import code.utils.interfaces.IModelView

import com.belreren.R

class ItemLanguageView

    : BaseRelativeLayout
    , IModelView<ItemLanguage> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override var model: ItemLanguage? = null
        get() = field
        set(value) {
            field = value
            value?.let {
                titleLang.text = it.title
                subTitleLang.text = it.subTitle
                // The radio button is set only when a model is assigned; a later change to checked
                // shows only after the model is reassigned.
                rbSelector.isChecked = it.checked
            }
        }
    override var listener: IModelView.Listener? = null

    private val titleLang: TextView by bindView(R.id.titleLang)
    private val subTitleLang: TextView by bindView(R.id.subTitleLang)
    private val rbSelector: AppCompatRadioButton by bindView(R.id.rbSelector)

    override fun prepareView() {
        if(!isInEditMode) {

        }
    }
}
