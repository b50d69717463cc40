/*
 * Builds and shows the spotlight tutorial for the wallpaper details screen.
 * showWallpaperDetailsTutorial asks createDetailsTargets for an ordered list of Spotlight targets
 * and hands it to showTargets from TutorialBase. The order is favorite, download, share, install,
 * expand. Each target pairs a button view from the ViewOwner with a card inflated from a tutorial
 * layout. Top-bar cards share one top padding, while bottom-bar cards get a bottom padding that
 * grows when there is no active purchase. Only the first card is left visible when it is built;
 * each later card is set to GONE.
 */
package code.ui.tutorial.wallpaperDetails

import android.view.Gravity
import android.view.View
import code.ui.tutorial.Rectangle
import code.ui.tutorial.TutorialBase
import code.utils.PhUtils
import code.utils.Res
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R
import com.takusemba.spotlight.target.Target

class WallpaperDetailsTutorialImpl : TutorialBase(), TutorialWallpaperDetailsContract.TutorialImpl {

    /**
     * A null owner shows nothing. Otherwise every target is built first and then passed to
     * showTargets in one list.
     */
    override fun showWallpaperDetailsTutorial(viewOwner: TutorialWallpaperDetailsContract.ViewOwner?) {
        viewOwner?.let { viewOwnerNotNull ->
            showTargets(viewOwnerNotNull, createDetailsTargets(viewOwnerNotNull))
        }
    }

    /**
     * Returns an empty list when the owner has no activity, because return@also leaves the list as
     * it was created. The list order is the order handed to showTargets, so moving a block changes
     * the tutorial sequence.
     */
    private fun createDetailsTargets(viewOwner: TutorialWallpaperDetailsContract.ViewOwner): ArrayList<Target> =
            ArrayList<Target>().also { targets ->

                //Add to favorite
                //-----------------
                val activity = viewOwner.getActivity2() ?: return@also
                // This top margin is shared by the three top-bar cards. It is in dp until
                // converted, e.g. getTargetRadius() of 40 gives dpToPx(100).
                val topSpace = Res.dpToPx(getTargetRadius() * 2 + 20)
                // Read once here and used only to pick bottomSpace below.
                val hasActivePurchase = PhUtils.hasActivePurchase()
                val viewAddFavorite = inflateView(activity, R.layout.tutorial_item_base)
                val tutorialAddFavorite = createTutorialView(viewAddFavorite, topSpace, layoutGravity = Gravity.END, titleId = R.string.tutorial_wallpaper_detail_add_to_favorite_title, messageId = R.string.tutorial_wallpaper_detail_add_to_favorite_text)

                // Bottom items need more space when there is no active purchase
                val bottomSpace = if (hasActivePurchase) {
                    // bottomSpace is added to each bottom card's own padding. For example, the
                    // install card gets dpToPx(64) plus the on-top menu height, plus dpToPx(20)
                    // with a purchase or dpToPx(80) without one.
                    Res.dpToPx(20) + Tools.Static.getOnTopMenuElementsHeight()
                } else {
                    Res.dpToPx(80) + Tools.Static.getOnTopMenuElementsHeight()
                }
                addTarget(activity, targets, viewOwner.favoriteButton, tutorialAddFavorite, getTargetRadius())
                // The first card stays visible; every later card below is set to GONE after its
                // target is added.
                tutorialAddFavorite.visibility = View.VISIBLE


                //Download
                //--------
                val downloadDirPath = "\"${StorageTools.getPicturesDirPath()}/Cleaner & File manager\""
                        .replace(StorageTools.getInternalStoragePathM(), Res.getStringById(R.string.text_internal_memory))
                // downloadDirPath is the pictures directory path wrapped in quotes, with the
                // internal storage prefix swapped for a localized label. That path fills the
                // placeholder of the download text.
                val messageDownload = String.format(Res.getStringById(R.string.tutorial_wallpaper_detail_download_text), downloadDirPath)
                val viewDownload = inflateView(activity, R.layout.tutorial_item_base)
                // Uses the text variant of createTutorialView because the message here is an
                // already formatted string, not a resource id.
                val tutorialDownload = createTutorialViewWithText(viewDownload, topSpace, gravity = Gravity.END, title = R.string.tutorial_wallpaper_detail_download_title, message = messageDownload)

                addTarget(activity, targets, viewOwner.downloadButton, tutorialDownload, getTargetRadius())
                tutorialDownload.visibility = View.GONE

                //Share
                //------
                val viewShare = inflateView(activity, R.layout.tutorial_item_base)
                val tutorialShare = createTutorialView(viewShare, topSpace, layoutGravity = Gravity.END, titleId = R.string.tutorial_wallpaper_detail_share_title, messageId = R.string.tutorial_wallpaper_detail_share_text)

                addTarget(activity, targets, viewOwner.shareButton, tutorialShare, getTargetRadius())
                tutorialShare.visibility = View.GONE


                //Install
                //-------
                val viewBtnInstall = inflateView(activity, R.layout.tutorial_item_bottom)
                // Install and expand use the bottom layout and a Next button, unlike the top-bar
                // cards, which use the base layout and only a title and text.
                val tutorialBtnInstall = createTutorialView(viewBtnInstall, paddingBottom = Res.dpToPx(64) + bottomSpace, layoutGravity = Gravity.END, messageId = R.string.tutorial_wallpaper_detail_install_text, buttonId = R.string.tutorial_btn_next)

                // Install and expand get a rectangular spotlight sized from the view's current
                // height and width. If the view is null no target is added, and a view not yet
                // laid out reports 0 for both sizes.
                viewOwner.installButton?.let { item ->
                    targets.add(createShapeTarget(activity, item, tutorialBtnInstall, Rectangle((item.height).toFloat(), (item.width).toFloat())))
                }
                tutorialBtnInstall.visibility = View.GONE


                //Expand button
                //-------------
                val viewExpandBtn = inflateView(activity, R.layout.tutorial_item_bottom)
                // The expand card is aligned to the start, while every other card in this list is
                // aligned to the end.
                val tutorialExpandBtn = createTutorialView(viewExpandBtn, paddingBottom = Res.dpToPx(70) + bottomSpace, layoutGravity = Gravity.START, titleId = R.string.tutorial_wallpaper_detail_expand_btn_title, messageId = R.string.tutorial_wallpaper_detail_expand_btn_text, buttonId = R.string.tutorial_btn_next)

                viewOwner.expandButton?.let { item ->
                    targets.add(createShapeTarget(activity, item, tutorialExpandBtn, Rectangle((item.height).toFloat(), (item.width).toFloat())))
                }
                tutorialExpandBtn.visibility = View.GONE


            }
}
