/*
 * A floating, draggable overlay view that lists debug log entries from one of three sections
 * (analytics, network, ads), filtered by a substring of each entry's title. Tapping a radio button
 * switches the section and reloads the list. Filter text goes into a state flow that, only while
 * the view is attached, is debounced and then triggers a reload. Data-change callbacks are posted
 * to the view and reload only while it is expanded. Call setSizeAndPosition before show, because
 * expanding restores the size stored there.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.databinding.DialogDebugModeBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@SuppressLint("ClickableViewAccessibility")
internal class DebugModeDialog(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), DebugDataChangeListener {
    /**
     * Inflating with attachToRoot = true makes the bound layout a child of this FrameLayout.
     */
    private val binding = DialogDebugModeBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds the raw, untrimmed filter text. The collector started in onAttachedToWindow turns
     * changes to it into reloads.
     */
    private val filterFlow = MutableStateFlow("")

    private val logAdapter = LogEntryAdapter()
    private var section = DebugSection.ANALYTICS
    /**
     * Set only by setSizeAndPosition. setMinimized(false) restores these values, so before that
     * call they are 0.
     */
    private var expandedWidth = 0
    private var expandedHeight = 0

    /**
     * Used for clearing, sharing and listener registration. refreshLogs reads its lists from
     * PremiumHelper's manager instead.
     */
    internal var debugDataManager: DebugDataManager? = null
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    private var minimized = false
    var isDraggable = false
        private set

    private var scope: CoroutineScope? = null

    init {
        setBackgroundColor(Color.argb(200, 0, 0, 0)) // Semi-transparent black
        isClickable = true
        isFocusable = true

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = logAdapter

        // Button to minimize/expand the dialog
        binding.button2.setOnClickListener {
            setMinimized(!minimized)
        }

        binding.button.setOnClickListener {
            debugDataManager?.clearLogs()
        }

        binding.button1.setOnClickListener {
            debugDataManager?.shareLogs(context)
        }

        binding.radioButton1.setOnClickListener {
            // Each radio handler reloads only when the section actually changes, so tapping the
            // selected button again does nothing.
            if (section != DebugSection.ANALYTICS) {
                section = DebugSection.ANALYTICS
                refreshLogs()
            }
        }
        binding.radioButton2.setOnClickListener {
            if (section != DebugSection.NETWORK) {
                section = DebugSection.NETWORK
                refreshLogs()
            }
        }
        binding.radioButton.setOnClickListener {
            if (section != DebugSection.ADS) {
                section = DebugSection.ADS
                refreshLogs()
            }
        }

        setupFilter()

        setupDragHandler()
    }

    /**
     * Matching is case-sensitive. An empty filter keeps every entry, because contains("") is true.
     */
    private fun refreshLogs() {
        val manager = PremiumHelper.getInstance().debugDataManager
        val logList = when (section) {
            DebugSection.ANALYTICS -> manager.analyticsLogs
            DebugSection.NETWORK -> manager.networkLogs
            DebugSection.ADS -> manager.adsLogs
        }

        val filterText = binding.edtFilter.text.toString().trim()
        val filteredLogList = logList.filter {
            it.title.contains(filterText)
        }

        logAdapter.submitList(filteredLogList)
        // Posting the scroll lets it run after the adapter has taken the new list, so the view
        // lands on the newest entry.
        binding.recyclerView.post {
            binding.recyclerView.scrollToPosition(logAdapter.itemCount - 1)
        }
    }

    private fun setMinimized(value: Boolean) {
        // The flag is stored before the null check, so without layout params the state changes but
        // the layout does not.
        minimized = value

        val layoutParams = layoutParams ?: return

        if (minimized) {
            // Hide main content when minimized
            binding.constraintLayout.visibility = View.GONE
            binding.button2.text = "Expand"
            layoutParams.width = LayoutParams.WRAP_CONTENT
            layoutParams.height = LayoutParams.WRAP_CONTENT
            setBackgroundColor(Color.argb(200, 63, 81, 181)) // Semi-transparent indigo when minimized
        } else {
            // Show the main content when expanded
            binding.constraintLayout.visibility = View.VISIBLE
            binding.button2.text = "Collapse"
            layoutParams.width = expandedWidth
            layoutParams.height = expandedHeight
            setBackgroundColor(Color.argb(200, 0, 0, 0)) // Semi-transparent black
            refreshLogs()
        }

        // Reassigning the params is what makes the view lay out again at the new size.
        this.layoutParams = layoutParams
    }

    /**
     * Sets up a TextWatcher on the EditText to update the filterFlow.
     */
    private fun setupFilter() {
        binding.edtFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterFlow.value = s.toString()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Skips loading while minimized because the list is hidden. setMinimized(false) reloads on
     * expand.
     */
    private fun refreshIfExpanded() {
        if (minimized) return
        refreshLogs()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The scope lives from attach to detach. SupervisorJob keeps one failed child from
        // cancelling the others.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main).apply {
            launch {
                filterFlow
                    .debounce(500)
                    .distinctUntilChanged()
                    .map { it.trim() }
                    .collectLatest {
                        refreshLogs()
                    }
            }
        }

        debugDataManager?.addListener(this)
        refreshIfExpanded()
    }

    override fun onDetachedFromWindow() {
        scope?.cancel()
        scope = null

        debugDataManager?.removeListener(this)
        super.onDetachedFromWindow()
    }

    override fun onDataChanged() {
        // post queues the refresh on the view's message queue, so it runs on the UI thread
        // whichever thread sends the change.
        post { refreshIfExpanded() }
    }

    private fun setupDragHandler() {
        setOnTouchListener { v, event: MotionEvent ->
            if (!isDraggable) return@setOnTouchListener false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Stores the gap between the view's position and the finger. For example, view
                    // x 100 and rawX 150 give an offset of -50, so a move to rawX 200 places the
                    // view at 150 without a jump.
                    dragOffsetX = v.x - event.rawX
                    dragOffsetY = v.y - event.rawY
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    v.animate()
                        .x(event.rawX + dragOffsetX)
                        .y(event.rawY + dragOffsetY)
                        .setDuration(0)
                        .start()
                    true
                }
                else -> false
            }
        }
    }

    fun dpToPx(dp: Int): Int {
        // Truncates toward zero. For example, 10 dp at density 2.75 gives 27 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    fun setSizeAndPosition(
        width: Int,
        height: Int,
        x: Int,
        y: Int,
    ) {
        expandedWidth = width
        expandedHeight = height
        // The x and y become left and top margins, which set the position only if the parent
        // honours FrameLayout margins.
        val layoutParams = LayoutParams(width, height)
        layoutParams.leftMargin = x
        layoutParams.topMargin = y
        this.layoutParams = layoutParams
    }

    fun show() {
        visibility = VISIBLE
        isDraggable = true
        // setMinimized(false) already reloads the logs, so the next call loads them a second time.
        setMinimized(false)
        refreshIfExpanded()
    }

    fun hide() {
        visibility = GONE
        // Hiding leaves the scope and listener in place. Those are released only in
        // onDetachedFromWindow.
        isDraggable = false
    }

}
