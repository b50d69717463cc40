/*
 * Shows an ItemSection as a row with a single radio button that displays the section text and
 * checked state. Data flows one way: assigning model copies text and checked into the button.
 * Nothing in this class writes the button's state back to the model.
 */
package code.data.adapters.itemsection

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import code.ui.widget.BaseConstraintLayout
import code.utils.bindView
import code.utils.interfaces.IModelView
import com.belreren.R

class ItemSectionView : BaseConstraintLayout, IModelView<ItemSection>{
    val TAG = ItemSectionView::class.java.simpleName

    override var listener: IModelView.Listener? = null

    private val rbDefaultSection by bindView<AppCompatRadioButton>(R.id.rbDefaultSection)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override var model: ItemSection? = null
        set(model) {
            field = model
            // A null model is stored, but the button keeps the text and check state it showed
            // before.
            model?.let{
                rbDefaultSection.text = it.text
                rbDefaultSection.isChecked = it.checked
            }
        }

    override fun prepareView() {
        if(isInEditMode){
            return
        }
    }
}
