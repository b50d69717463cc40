/*
 * Builds and shows the spotlight tutorial for the wallpaper install screen. createInstallTargets
 * produces an ordered target list, which showWallpaperInstallTutorial passes to showTargets from
 * TutorialBase. The list starts with three gesture hints (tap, scroll and pinch to zoom) that all
 * spotlight the wallpaper image, followed by the set-wallpaper buttons. The lock screen and
 * combined buttons are built only when Tools reports lock screen support. Only the tap card is
 * left visible when built; every other card is set to GONE.
 */
package code.ui.tutorial.wallpaperInstall

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import code.ui.tutorial.TutorialBase
import code.utils.Res
import code.utils.tools.Tools
import com.belreren.R
import com.takusemba.spotlight.target.Target

class WallpaperInstallTutorialImpl : TutorialBase(), TutorialWallpaperInstallContract.TutorialImpl {

    /**
     * A null owner builds nothing; otherwise the whole list is built before anything is shown.
     */
    override fun showWallpaperInstallTutorial(viewOwner: TutorialWallpaperInstallContract.ViewOwner?) {
        viewOwner?.let { viewOwnerNotNull ->
            showTargets(viewOwnerNotNull, createInstallTargets(viewOwnerNotNull))
        }
    }

    /**
     * Returns an empty list when the owner has no activity. The list order is the order handed to
     * showTargets.
     */
    private fun createInstallTargets(viewOwner: TutorialWallpaperInstallContract.ViewOwner): ArrayList<Target> =
            ArrayList<Target>().also { targets ->
                val activity = viewOwner.getActivity2() ?: return@also
                // Values stay in dp until dpToPx, e.g. getTargetRadius() of 10 gives a
                // baseSpaceDp of 40.
                val doubledSpace = getTargetRadius() * 2
                // The menu height is already in pixels, so it is added after the dp-to-px
                // conversion to the bottom padding of every button card.
                val menuHeight = Tools.Static.getOnTopMenuElementsHeight()

                // Each gesture card inflates the same icon layout and swaps only its image, so the
                // three hint views differ only in drawable and strings.
                val viewTapTutorialView = inflateView(activity, R.layout.tutorial_item_install_wallpaper_icon)
                viewTapTutorialView.findViewById<ImageView>(R.id.ivTutorialInstallWallpaper).setImageResource(R.drawable.img_tap)
                val baseSpaceDp = doubledSpace + 20

                // The top padding is baseSpaceDp in pixels plus getViewY of the wallpaper image,
                // so the card follows the image's vertical position. The same sum is recomputed
                // for all three gesture cards.
                val tutorialTapView = createTutorialView(viewTapTutorialView, Res.dpToPx(baseSpaceDp) + getViewY(viewOwner.wallpaperImage), layoutGravity = Gravity.CENTER_HORIZONTAL, titleId = R.string.tutorial_wallpaper_install_image_tap_title, messageId = R.string.tutorial_wallpaper_install_image_tap_text)

                // The image targets pass a radius of 0 to createViewTarget, whereas the buttons
                // use getTargetRadius(). If the image is null the hint is skipped, but its card is
                // still inflated.
                viewOwner.wallpaperImage?.let { image ->
                    targets.add(createViewTarget(activity, image, tutorialTapView, 0))
                }
                tutorialTapView.visibility = View.VISIBLE


                val viewScrollTutorialView = inflateView(activity, R.layout.tutorial_item_install_wallpaper_icon)
                viewScrollTutorialView.findViewById<ImageView>(R.id.ivTutorialInstallWallpaper).setImageResource(R.drawable.img_scroll)

                val tutorialScrollView = createTutorialView(viewScrollTutorialView, Res.dpToPx(baseSpaceDp) + getViewY(viewOwner.wallpaperImage), layoutGravity = Gravity.CENTER_HORIZONTAL, titleId = R.string.tutorial_wallpaper_install_image_scroll_title, messageId = R.string.tutorial_wallpaper_install_image_scroll_text)

                viewOwner.wallpaperImage?.let { image ->
                    targets.add(createViewTarget(activity, image, tutorialScrollView, 0))
                }
                tutorialScrollView.visibility = View.GONE


                val viewPinchToZoomTutorialView = inflateView(activity, R.layout.tutorial_item_install_wallpaper_icon)
                viewPinchToZoomTutorialView.findViewById<ImageView>(R.id.ivTutorialInstallWallpaper).setImageResource(R.drawable.img_zoom)

                val tutorialPinchToZoomView = createTutorialView(viewPinchToZoomTutorialView, Res.dpToPx(baseSpaceDp) + getViewY(viewOwner.wallpaperImage), layoutGravity = Gravity.CENTER_HORIZONTAL, titleId = R.string.tutorial_wallpaper_install_image_pinch_to_zoom_title, messageId = R.string.tutorial_wallpaper_install_image_pinch_to_zoom_text)

                viewOwner.wallpaperImage?.let { image ->
                    targets.add(createViewTarget(activity, image, tutorialPinchToZoomView, 0))
                }
                tutorialPinchToZoomView.visibility = View.GONE


                // isLockScreenSupported is checked twice, once around the lock-screen card and
                // once around the combined card. The main-screen card between them is built in
                // both cases.
                if (Tools.Static.isLockScreenSupported()) {
                    val viewBtnLockScreen = inflateView(activity, R.layout.tutorial_item_bottom)
                    // The lock-screen and main-screen cards have no buttonId, unlike the last
                    // card.
                    val tutorialBtnLockScreen = createTutorialView(viewBtnLockScreen, paddingBottom = Res.dpToPx(baseSpaceDp) + menuHeight, layoutGravity = Gravity.START, titleId = R.string.tutorial_wallpaper_install_btn_set_on_lock_screen_title, messageId = R.string.tutorial_wallpaper_install_btn_set_on_lock_screen_text)

                    addTarget(activity, targets, viewOwner.setOnLockScreenButton, tutorialBtnLockScreen, getTargetRadius())
                    tutorialBtnLockScreen.visibility = View.GONE
                }
                val viewBtnMainScreen = inflateView(activity, R.layout.tutorial_item_bottom)
                val tutorialBtnMainScreen = createTutorialView(viewBtnMainScreen, paddingBottom = Res.dpToPx(baseSpaceDp) + menuHeight, layoutGravity = Gravity.CENTER_HORIZONTAL, titleId = R.string.tutorial_wallpaper_install_btn_set_on_main_screen_title, messageId = R.string.tutorial_wallpaper_install_btn_set_on_main_screen_text)

                addTarget(activity, targets, viewOwner.setOnMainScreenButton, tutorialBtnMainScreen, getTargetRadius())
                tutorialBtnMainScreen.visibility = View.GONE

                if (Tools.Static.isLockScreenSupported()) {
                    val viewBtnMainAndLockScreen = inflateView(activity, R.layout.tutorial_item_bottom)
                    // This last card carries the OK button. When lock screens are unsupported, the
                    // main-screen card ends the list without one.
                    val tutorialBtnMainAndLockScreen = createTutorialView(viewBtnMainAndLockScreen, paddingBottom = Res.dpToPx(baseSpaceDp) + menuHeight, layoutGravity = Gravity.END, titleId = R.string.tutorial_wallpaper_install_btn_set_on_main_and_lock_screen_title, messageId = R.string.tutorial_wallpaper_install_btn_set_on_main_and_lock_screen_text, buttonId = R.string.tutorial_btn_ok)

                    addTarget(activity, targets, viewOwner.setOnMainAndLockScreenButton, tutorialBtnMainAndLockScreen, getTargetRadius())
                    tutorialBtnMainAndLockScreen.visibility = View.GONE
                }

            }
}
