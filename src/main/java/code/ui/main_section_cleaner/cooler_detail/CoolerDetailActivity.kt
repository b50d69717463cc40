/*
 * Runs a timed 0–100% progress sequence on a background thread, shows each percent on the main
 * thread, and at 80% asks the presenter to measure the CPU temperature. When the sequence
 * completes, the presenter pushes the result back through showCoolingResult, which reveals the
 * done button. Leaving finishes with RESULT_OK or RESULT_CANCELED, and goes through the
 * presenter's rating gate unless the sequence is still running. The single Disposable protect is
 * shared by the sequence, onStop/onStart and onBackPressed to tell whether counting is still in
 * progress.
 */
package code.ui.main_section_cleaner.cooler_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import code.di.PresenterComponent
import code.network.api.LogBody
import code.ui.base.PresenterActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.interfaces.IActivityCompanion
import code.utils.interfaces.TypeDialog
import code.utils.resolveBoolean
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class CoolerDetailActivity : PresenterActivity(), CoolerDetailContract.View {

    // Views of the layout, looked up by id (formerly kotlinx.android.synthetic properties).
    private val tvDoneProgress get() = findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvDoneProgress)
    private val tvDoneText get() = findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvDoneText)
    private val btnDone get() = findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btnDone)

    companion object : IActivityCompanion {
        override val activityClass = CoolerDetailActivity::class.java
        override val requestCode: Int
            get() = ActivityRequestCode.COOLING_DETAIL_ACTIVITY.code
    }

    override val layoutId: Int get() = R.layout.layout_7f0d0021

    @Inject
    override lateinit var presenter: CoolerDetailContract.Presenter

    private fun finishCancelled() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Subscription of the progress sequence; null before the first start. While it is not disposed
     * the sequence is still counting, which onBackPressed and onStop both test.
     */
    private var protect: Disposable? = null

    // Set when onStop interrupts the sequence before it completes, so onStart runs it again.
    private var coolingInterrupted = false

    private fun finishConfirmed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Result for leaving via back: RESULT_CANCELED when Preferences.isSweepAfterAction is set,
     * otherwise RESULT_OK like the done button.
     */
    private fun finishByPreference() {
        if (Preferences.isSweepAfterAction) {
            finishCancelled()
        } else {
            finishConfirmed()//same as on button done
        }
    }

    private fun finishOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Does nothing and returns null when the system service is not a Vibrator.
     */
    private fun vibrate(time: Long) = (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(time)

    /**
     * Each percent first sleeps (sometimes vibrating) on the io thread and is then emitted. The
     * when branches are tried in order, so the exact values 29, 52 and 90 take their vibrate
     * branch instead of the range listed after them, and 80 only triggers the measurement, with no
     * sleep. Summing the sleeps gives about 21.5 s: for example 0..19 at 150 ms is 3000 ms, 20..28
     * at 320 ms is 2880 ms, and 81..89 at 420 ms is 3780 ms.
     */
    @SuppressLint("SetTextI18n", "CheckResult")
    private fun startCoolingAnimation() {
        tvDoneText.text = Res.getString(R.string.string_7f1102ad)
        protect =
                Observable.create(ObservableOnSubscribe<Int> { emitter ->
                    for (percent in 0..100) {
                        // Checked before every step, so a dispose from onStop ends the loop at the
                        // next percent instead of sleeping through the rest.
                        if (emitter.isDisposed) {
                            return@ObservableOnSubscribe
                        }
                        when (percent) {
                            29 -> {
                                vibrate(100)
                                SystemClock.sleep(400)
                            }
                            in 20..29 -> SystemClock.sleep(320)
                            52 -> {
                                vibrate(200)
                                SystemClock.sleep(400)
                            }
                            in 44..52 -> SystemClock.sleep(220)
                            80 -> {
                                // Called on the io thread; a restart after onStop calls it again
                                // once 80 is reached.
                                presenter.coolingCpuTemp()
                            }
                            90 -> {
                                vibrate(290)
                                SystemClock.sleep(400)
                            }
                            in 80..90 -> SystemClock.sleep(420)
                            99 -> SystemClock.sleep(1000)
                            100 -> {
                                vibrate(150)
                                SystemClock.sleep(500)
                            }
                            else -> SystemClock.sleep(150)
                        }

                        emitter.onNext(percent)
                    }
                    emitter.onComplete()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnComplete {
                    // Runs on the main thread because doOnComplete follows observeOn; it is
                    // skipped when the sequence is disposed before it reaches 100.
                    presenter.onCoolingComplete()
                }
                .subscribe { tvDoneProgress.text = "$it%" }
    }

    /**
     * Sends the same screen, category and action values twice: as a Bundle to Tools.logAction and
     * as a LogBody to the presenter.
     */
    override fun logScreenAnalytics() {
        Tools.logAction(Action.getAction(), Bundle().apply {
            putString("screen_name", ScreenName.getScreenName())
            putString("category", Category.getCategory())
            putString("label", ScreenName.getScreenName())
        })
        presenter.logAnalytics(
                LogBody(
                        0,
                        Type.getType(),
                        null,
                        null,
                        null,
                        null,
                        0,
                        0,
                        ScreenName.getScreenName(),
                        Category.getCategory(),
                        Action.getAction(),
                        ScreenName.getScreenName(),
                        null,
                        null
                ),
                true
        )
    }

    override fun injectDependencies() {
        presenter.attachView(this)
    }

    override fun onBackPressed() {
        // While the sequence is still running, the rating gate is bypassed and the screen closes
        // at once; after completion the presenter may first show the rating dialog.
        if (protect?.isDisposed == false) {
            finishByPreference()
        } else {
            presenter.doAfterRating {
                finishByPreference()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")
        val itemId = item?.itemId
        // The toolbar home button behaves exactly like the back button.
        val handled = if (itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            false
        }
        return handled.resolveBoolean(true) ?: super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Only an unfinished sequence is marked, so a completed screen is not restarted when it
        // becomes visible again.
        if (protect?.isDisposed == false) {
            coolingInterrupted = true
        }
        protect?.dispose()
    }

    override fun onStart() {
        super.onStart()
        // Restarts from 0% rather than resuming, since the interrupted sequence was disposed.
        if (coolingInterrupted) {
            coolingInterrupted = false
            startCoolingAnimation()
        }
    }

    override val activity: AppCompatActivity
        get() = this

    /**
     * Replaces the percent text with the formatted temperature and shows the done button, the
     * normal way out after completion.
     */
    override fun showCoolingResult(temp: Float, txtRes: Int) {
        tvDoneProgress.text = getTemperatureText(temp)
        tvDoneText.text = Res.getString(txtRes)
        btnDone.visibility = View.VISIBLE
    }

    override fun injectComponent(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Done goes through the rating gate and then always finishes with RESULT_OK, whatever
        // isSweepAfterAction says.
        btnDone.setOnClickListener {
            presenter.doAfterRating {
                finishOk()
            }
        }
        // Starts the sequence once per creation; later restarts come only from onStart.
        startCoolingAnimation()
    }

    override fun onTypeDialogResult(type: TypeDialog) {
        super.onTypeDialogResult(type)
        // Dismissing the rating dialog releases any pending finish callback.
        if (type == TypeDialog.RATING) {
            presenter.processCancelRating()
        }
    }

    override fun onMessageResult(action: Int, text: String?) {
        super.onMessageResult(action, text)
        // Every message result is forwarded; the presenter decides from the action whether to run
        // the pending callback.
        presenter.processRating(action)
    }

    private fun getTemperatureText(t: Float): String = getString(R.string.string_7f1102e6, t)
}
