/*
 * Shows a list screen built on a RecyclerView, with swipe-to-refresh, a fast scroller and a
 * placeholder view for the loading, empty and ready states. onViewReady creates a fresh adapter
 * and wires the views together. Results then arrive through onItemsLoaded, which appends only
 * items not already shown; onItemsUpdated, which replaces the data set; or onLoadFailed. Each of
 * these clears the loading flag and sends message 0 to a main-thread handler, which stops the
 * refresh spinner.
 */
package code.ui.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.adapters.base.FlexibleModelAdapter
import code.ui.widget.NoListDataView
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import com.belreren.R
import eu.davidea.fastscroller.FastScroller
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible

abstract class BaseListFragment<Item : IFlexible<*>> : PresenterFragment(), IModelView.Listener {

    /**
     * Every subclass shares this single list layout, because getLayoutResId returns this field.
     */
    private val layoutResId = R.layout.fragment_list
    private var loading = false
    /**
     * Only onItemsUpdated writes this value.
     */
    private var totalCount = 0

    // Завантаження View лише при першому зверненні
    val swipeRefreshLayout: SwipeRefreshLayout? by bindView(R.id.swipe)
    val recyclerView: RecyclerView? by bindView(R.id.list)
    val noDataView: NoListDataView? by bindView(R.id.listNoData)
    val fastScroller: FastScroller? by bindView(R.id.fastScroller)

    /** Адаптер для списку. */
    var adapter: FlexibleModelAdapter<Item>? = null
        /**
         * Only onViewReady assigns the adapter, and it builds a new one each time the view is
         * created.
         */
        private set

    /** Хендлер для роботи з UI-потоком. */
    val handler = Handler(Looper.getMainLooper(), Handler.Callback { msg -> handleMessage(this, msg) })

    /**
     * Повертає ідентифікатор макета для фрагмента.
     * @return Ідентифікатор макета
     */
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    /**
     * Ініціалізація фрагмента після створення View.
     * @param view Кореневий View фрагмента
     * @param savedInstanceState Збережений стан фрагмента
     */
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // Ініціалізація адаптера
        adapter = FlexibleModelAdapter(mutableListOf(), this, this)

        // Налаштування RecyclerView
        recyclerView?.apply {
            layoutManager = createLayoutManager()
            // The qualifier is required: inside apply, a bare adapter would mean the
            // RecyclerView's own property, not the fragment's.
            adapter = this@BaseListFragment.adapter
            // This tells the RecyclerView that item changes do not change its own size, so it can
            // skip re-measuring itself.
            setHasFixedSize(true)
        }

        // Налаштування SwipeRefreshLayout
        swipeRefreshLayout?.apply {
            // The pull distance is in pixels: the user must drag 390 px before a refresh is
            // triggered.
            setDistanceToTriggerSync(390)
            setColorSchemeResources(
                android.R.color.holo_purple,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light
            )
            // Starts enabled; updateSwipeEnabled later turns it off while the fast scroller is
            // being dragged.
            isEnabled = true
        }

        // Налаштування NoListDataView
        noDataView?.state = ItemListState.LOADING

        // Колбек перевірки прокрутки вгору
        swipeRefreshLayout?.setOnChildScrollUpCallback { parent, child ->
           canScrollUp(parent, child)
        }

        // Налаштування скролера
        setupScroller()
    }

    private fun setupScroller() {
        fastScroller?.let { scroller ->
            scroller.setAutoHideEnabled(true)
            // The scroller hides itself after 1000 ms without scrolling.
            scroller.setAutoHideDelayInMillis(1000)
            // While the fast scroller is being dragged (state true), swipe-to-refresh is disabled
            // so the drag cannot start a refresh; it is re-enabled when the state becomes false.
            scroller.addOnScrollStateChangeListener(this@BaseListFragment::updateSwipeEnabled)
            // onViewReady creates the adapter before calling this method, so the adapter is
            // normally present here to track the scroller.
            adapter?.setFastScroller(scroller)
        }
        // This listener runs on every global layout pass, so scroller availability is recalculated
        // after each re-layout.
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener {
           updateScrollerVisibility(this)
        }
    }

    private fun updateSwipeEnabled(b: Boolean) {
        swipeRefreshLayout?.isEnabled = !b
    }


    private fun updateScrollerVisibility(fragment: BaseListFragment<*>) {
        // childCount is the number of item views currently laid out, roughly the rows on screen;
        // it is null when no layout manager is set.
        val childCount: Int? = fragment.recyclerView?.layoutManager?.childCount

        if (childCount != null && childCount >= 0) {
            fragment.adapter?.let { adapter ->
                if (adapter.itemCount > childCount) {
                    fragment.setScrollerEnabled(true)
                } else {
                    fragment.setScrollerEnabled(false)
                }
            }
        }

        fragment.recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener {
            doNothing()
        }
    }

    private fun doNothing() {

    }

    private fun setScrollerEnabled(isEnable: Boolean) {
          fastScroller?.isEnabled = isEnable
    }


    /** Створює LayoutManager для RecyclerView. Перевизначається в нащадках. */
    open fun createLayoutManager(): RecyclerView.LayoutManager {
        // Subclasses can override this to supply a grid or another layout manager.
        return SmoothScrollLinearLayoutManager(activity)
    }

    /**
     * Додавання завантажених елементів до списку.
     * @param newItems Нові елементи
     * @param newTotalCount Загальна кількість елементів
     */
    open fun onItemsLoaded(newItems: MutableList<Item>, newTotalCount: Int) {
        // Drops from the caller's list any item equal to one already shown, so an overlapping page
        // is not appended twice. For example, current [A, B] and new [B, C] appends only [C].
        adapter?.currentItems?.let { newItems.removeAll(it) }
        adapter?.onLoadMoreComplete(newItems)
        loading = false
        // Message 0 makes handleMessage stop the refresh spinner on the main thread.
        handler.sendEmptyMessage(0)
        // The check runs on the filtered list: the empty state appears only when nothing new
        // arrived and the adapter holds no items; otherwise the list is marked ready.
        if (newItems.isEmpty() && adapter?.itemCount == 0) {
            noDataView?.setEmptyMessageText(getString(emptyTextResId))
            noDataView?.state = ItemListState.EMPTY
        } else noDataView?.state = ItemListState.ALL_READY
    }

    /**
     * Оновлення елементів списку.
     * @param newItems Нові елементи
     * @param newTotalCount Загальна кількість елементів
     */
    open fun onItemsUpdated(newItems: MutableList<Item>, newTotalCount: Int) {
        totalCount = newTotalCount
        // Unlike onItemsLoaded, this replaces the whole data set instead of appending to it.
        adapter?.updateDataSet(newItems)
        loading = false
        handler.sendEmptyMessage(0)
        if (newItems.isEmpty() && adapter?.itemCount == 0) {
            noDataView?.setEmptyMessageText(getString(emptyTextResId))
            noDataView?.state = ItemListState.EMPTY
        } else noDataView?.state = ItemListState.ALL_READY
    }

    /** Повертає строковий ресурс для порожнього списку. Перевизначається в нащадках. */
    protected open val emptyTextResId: Int
        get() = R.string.text_empty_list


    /** @return Чи виконується завантаження. */
    val isLoading: Boolean
        get() = loading

    /**
     * Обробка помилки завантаження.
     * @param errorMessage Повідомлення про помилку
     */
    open fun onLoadFailed(errorMessage: CharSequence) {
        // The spinner is stopped even when the list already has content.
        handler.sendEmptyMessage(0)
        loading = false
        // The error text is shown only when the list is empty; if items are already shown, they
        // stay and the placeholder state is left unchanged.
        if (adapter?.itemCount == 0) {
            noDataView?.setEmptyMessageText(errorMessage)
            noDataView?.state = ItemListState.EMPTY
        }
    }

    /** Встановлює стан завантаження. */
    fun setLoading(b: Boolean) {
        // Callers set this before a request; onItemsLoaded, onItemsUpdated and onLoadFailed each
        // reset it to false.
        this.loading = b
    }

    /** Обробка повідомлень хендлера: 0 – завершити оновлення, 1 – почати оновлення. */
    private fun handleMessage(fragment: BaseListFragment<*>, message: Message): Boolean {
        // Returning false for any other code lets the Handler fall back to its own handleMessage.
        return when (message.what) {
            1 -> {
                fragment.swipeRefreshLayout?.isRefreshing = true
                true
            }
            0 -> {
                fragment.swipeRefreshLayout?.isRefreshing = false
                true
            }
            else -> false
        }
    }

    /**
     * The default ignores all model actions; subclasses override it to react.
     */
    override fun onModelAction(action: Int, model: Any?) {
    }

    private fun canScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return false
    }


}
