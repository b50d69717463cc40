/*
 * Builds a fixed list of languages, checks the stored one and shows the list on the attached view.
 * selectLanguage saves a choice, switches the app locale and asks the view to close. Each language
 * carries an id, a title, a subtitle and a Locale. Ids run from 0 to 9 in list order, so the
 * stored id and the row position coincide. The list is built in onCreate2, and because both view
 * calls are null-safe, nothing reaches a view that is not attached by then.
 */
package code.ui.main_section_setting.language

import code.data.adapters.itemlanguage.ItemLanguage
import code.data.adapters.itemlanguage.ItemLanguageInfo
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

class LanguagePresenter : BasePresenter<LanguageContract.View>(), LanguageContract.Presenter {

    override val TAG: String = LanguagePresenter::class.java.simpleName

    private var disposables = CompositeDisposable()

    override fun onCreate2() {
        super.onCreate2()
        loadItems()
    }

    /**
     * Every call creates new ItemLanguage objects, so checked flags from an earlier load are not
     * carried over.
     */
    fun loadItems() {
        val list = ArrayList<IFlexible<*>>()
        val items = ArrayList<ItemLanguage>()
        items.add(
            ItemLanguage(
                0,
                Res.getStringById(R.string.title_lang_en),
                Res.getStringById(R.string.sub_title_lang_en),
                Locale("en")
            )
        )
        items.add(
            ItemLanguage(
                1,
                Res.getStringById(R.string.title_lang_fr),
                Res.getStringById(R.string.sub_title_lang_fr),
                Locale("fr")
            )
        )
        items.add(
            ItemLanguage(
                2,
                Res.getStringById(R.string.title_lang_de),
                Res.getStringById(R.string.sub_title_lang_de),
                Locale("de")
            )
        )
        items.add(
            ItemLanguage(
                3,
                Res.getStringById(R.string.title_lang_in),
                Res.getStringById(R.string.sub_title_lang_in),
                Locale("id")
            )
        )
        items.add(
            ItemLanguage(
                4,
                Res.getStringById(R.string.title_lang_it),
                Res.getStringById(R.string.sub_title_lang_it),
                Locale("it")
            )
        )
        items.add(
            ItemLanguage(
                5,
                Res.getStringById(R.string.title_lang_ms),
                Res.getStringById(R.string.sub_title_lang_ms),
                Locale("ms")
            )
        )
        items.add(
            ItemLanguage(
                6,
                Res.getStringById(R.string.title_lang_pt),
                Res.getStringById(R.string.sub_title_lang_pt),
                Locale("pt")
            )
        )
        items.add(
            ItemLanguage(
                7,
                Res.getStringById(R.string.title_lang_es),
                Res.getStringById(R.string.sub_title_lang_es),
                Locale("es")
            )
        )
        items.add(
            ItemLanguage(
                8,
                Res.getStringById(R.string.title_lang_tr),
                Res.getStringById(R.string.sub_title_lang_tr),
                Locale("tr")
            )
        )
        items.add(
            ItemLanguage(
                9,
                Res.getStringById(R.string.title_lang_ru),
                Res.getStringById(R.string.sub_title_lang_ru),
                Locale("ru")
            )
        )
        // Example: a stored language id of 3 checks the fourth row and reports position 3; an id
        // outside 0 to 9 checks nothing and reports no position.
        items.forEachIndexed { i, item ->
            if (item.id == Preferences.languageId()) {
                item.checked = true
                view?.setSelectedPosition(i)
            }
            list.add(ItemLanguageInfo(item))
        }

        view?.showItems(list)
    }

    override fun selectLanguage(item: ItemLanguage) {
        // The id is stored first, so it is already in place by the time the view is closed and the
        // list is next rebuilt.
        Preferences.saveLanguageId(item.id)
        Tools.setAppLocale(locale = item.locale)
        view?.close()
    }

    /**
     * clear disposes anything held while keeping the container reusable.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }
}
