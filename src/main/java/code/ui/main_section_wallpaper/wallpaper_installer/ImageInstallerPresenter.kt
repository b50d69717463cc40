/*
 * Sets a bitmap as the home wallpaper, the lock wallpaper or both, and reports the outcome to the
 * installer view. Each public setter wraps one variant in a lambda and hands it to applyWallpaper.
 * applyWallpaper runs the lambda on an io thread with the activity's WallpaperManager, then
 * switches to the UI thread. A returned 0 becomes onError(2), and any other value calls
 * showSuccess.
 */
package code.ui.main_section_wallpaper.wallpaper_installer

import android.app.WallpaperManager
import android.graphics.Bitmap
import code.network.api.Api
import code.ui.base.BaseContract
import code.ui.base.BasePresenterSupportRatingDialog
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract
import code.utils.Preferences
import code.utils.tools.Tools
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ImageInstallerPresenter(override val api: Api) :
        BasePresenterSupportRatingDialog<ImageInstallerContract.View>(), BaseContract.Presenter<ImageInstallerContract.View> {

    lateinit var tutorial: TutorialWallpaperInstallContract.TutorialImpl
    private var disposables = CompositeDisposable()

    /**
     * The home wallpaper is set first. The lock wallpaper is then set through the flagged
     * overload, and its result is returned; WallpaperManager documents that result as 0 on
     * failure. Where isNotMiui is false, the lock step is skipped and 0 is returned, so the home
     * wallpaper has already changed when onError(2) is shown.
     */
    private fun setHomeAndLockBitmap(bitmap: Bitmap, wallpaperManager: WallpaperManager): Int {
        wallpaperManager.setBitmap(bitmap)
        // set lock screen wallpaper
        return if (Tools.Static.isNotMiui()) {
            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK)
        } else {
            0
        }
    }

    private fun setHomeBitmap(
            bitmap: Bitmap,
            wallpaperManager: WallpaperManager
                             ): Int {
        // With isRuntimeSupported, the flagged overload limits the change to the home screen;
        // otherwise the one-argument call is used. Either way the nonzero FLAG_SYSTEM constant is
        // returned, so only a thrown exception leads to an error.
        if (Tools.Static.isRuntimeSupported()) {
            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM)
        } else {
            wallpaperManager.setBitmap(bitmap)
        }
        return WallpaperManager.FLAG_SYSTEM
    }

    private fun setLockBitmap(
            bitmap: Bitmap,
            wallpaperManager: WallpaperManager
                             ): Int {
        // Returns the lock wallpaper id, or 0 without calling WallpaperManager where isNotMiui is
        // false; the caller reports that 0 as onError(2).
        return if (Tools.Static.isNotMiui()) {
            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK)
        } else {
            0
        }
    }

    /**
     * setWallpaper runs inside map on an io thread, so a thrown IOException or other error skips
     * the first Consumer and reaches the second. Both Consumers run off the main thread, which is
     * why they use runOnUiThread. If the activity is gone by then, nothing is shown.
     */
    private fun applyWallpaper(setWallpaper: (WallpaperManager) -> Int) {
        val disposable = CompositeDisposable()
        disposable.add(
                Observable.just("")
                        .observeOn(Schedulers.io())
                        .map {
                            setWallpaper(WallpaperManager.getInstance(view?.activity)!!)
                        }
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                Consumer {
                                    view?.activity?.runOnUiThread {
                                        if (it == 0) view?.onError(2)
                                        else view?.showSuccess()
                                    }
                                },
                                Consumer {
                                    Tools.Static.logCrash2(
                                            TAG,
                                            "ERROR!!! wallpaperManagerAction()",
                                            it
                                                          )
                                    view?.activity?.runOnUiThread {
                                        view?.onError(2)
                                    }
                                }
                             )
                    )
    }

    fun setImageOnHomeAndLockScreen(bitmap: Bitmap) {
        // This catch only sees errors raised while building the chain; failures while setting the
        // wallpaper are handled in applyWallpaper's error Consumer.
        try {
            applyWallpaper { wallpaperManager ->
                setHomeAndLockBitmap(bitmap, wallpaperManager)
            }
        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "error in setImageOnHomeAndLockScreen ", e)
        }
    }

    fun setImageOnHomeScreen(bitmap: Bitmap) {
        try {
            applyWallpaper { wallpaperManager ->
                setHomeBitmap(bitmap, wallpaperManager)
            }
        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "error in setImageOnHomeScreen ", e)
        }
    }

    fun setImageOnLockScreen(bitmap: Bitmap) {
        try {
            applyWallpaper { wallpaperManager ->
                setLockBitmap(bitmap, wallpaperManager)
            }
        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "error in setImageOnLockScreen ", e)
        }

    }

    /**
     * tutorial must be assigned before this call, or the lateinit access throws. The shown flag is
     * stored only after the tutorial is requested.
     */
    fun finishTutorial() {
        tutorial.showWallpaperInstallTutorial(view?.tutorialViewOwner)
        Preferences.markWallpaperInstallTutorialShown()
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }
}
