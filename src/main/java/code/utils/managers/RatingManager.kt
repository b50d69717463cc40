/*
 * Decides when to offer a rating dialog and opens it, keeping its state in a companion object
 * shared across the app. tryShowRatingAtStart and willBeShownAfterSomeAction run
 * checkRatingConditions, which reads the stored Rating settings and counters from Preferences and
 * picks one of two rule sets by typeLogic. showRatingDialog posts the dialog onto the caller's
 * handler and, for action-triggered shows, records the show count and time that later checks use
 * for repeat intervals. addTrueAction feeds a LiveData that dialogs observe between
 * subscribeOnRatingManager and unsubscribeOnRatingManager.
 */
package code.utils.managers

import code.utils.interfaces.getTAG
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import code.data.TrueAction
import code.network.api.Rating
import code.ui.dialogs.NewRatingDialog
import code.utils.Preferences
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.SupportRatingDialog
import code.utils.tools.Tools

class RatingManager {
    companion object Static : ITagImpl {

        /**
         * Holds the latest action; the observer resets it to null after reading, so an observer
         * added later does not receive the same action again.
         */
        private val trueActionLiveData = MutableLiveData<TrueAction>()

        /**
         * Null until a start-up check posts true; showRatingDialog sets it back to false.
         */
        private val ratingVisibleLiveData = MutableLiveData<Boolean?>(null)

        /**
         * The single flag behind isRatingShown, isRatingDialogShowing, isDialogShowing,
         * setDialogShowing and setRatingShownFlag; writing through any one of them changes what
         * all the getters return.
         */
        private var ratingShown = false

        val isRatingShown: Boolean
            get() = ratingShown

        /**
         * The stored counter is increased at once, while postValue hands the action to observers
         * later on the main thread, so this can be called from any thread.
         */
        fun addTrueAction(trueAction: TrueAction) {
            Preferences.Static.increaseTrueActionCount()
            trueActionLiveData.postValue(trueAction)
        }

        /** A rating dialog is on the screen (set by the dialogs while shown). */
        var isRatingDialogShowing: Boolean
            get() = ratingShown
            set(value) {
                ratingShown = value
            }

        fun isDialogShowing(): Boolean = ratingShown

        fun setDialogShowing(value: Boolean) {
            ratingShown = value
        }

        fun setRatingShownFlag(value: Boolean) {
            ratingShown = value
        }

        /**
         * Nothing happens if the parent has no handler. Only shows with withTrueAction true raise
         * the show count and save the time, so other shows leave the counters that the repeat
         * checks read unchanged.
         */
        fun showRatingDialog(parent: SupportRatingDialog, withTrueAction: Boolean) {
            Tools.Static.logE(getTAG(), "showRatingDialog($parent)")
            parent.handler?.post {
                ratingVisibleLiveData.setValue(false)
                if (withTrueAction) {
                    Preferences.Static.apply {
                        increaseRatingShowCount()
                        saveLastRatingTime()
                    }
                }
                NewRatingDialog.show(parent, withTrueAction)
            }
        }

        /**
         * Observes with the dialog's lifecycle owner, so callbacks stop when that owner is
         * destroyed; a null dialog or owner leaves nothing subscribed.
         */
        fun subscribeOnRatingManager(dialog: SupportRatingDialog?) {
            Tools.Static.log(getTAG(), "subscribeOnRatingManager($dialog)")
            dialog?.getLifecycleOwner()?.let {
                val observerMakeTrueActions = object : Observer<TrueAction?> {
                    override fun onChanged(value: TrueAction?) {
                        Tools.Static.log(getTAG(), "observerMakeTrueActions onChanged($value)")
                        if (value != null) {
                            // Clearing the value triggers one more onChanged with null, which the
                            // null check above ignores.
                            trueActionLiveData.setValue(null)
                            if (ratingVisibleLiveData.value == true) {
                                // the result of this check is not used
                            }
                        }
                    }
                }
                trueActionLiveData.observe(it, observerMakeTrueActions)
            }
        }

        /**
         * typeLogic 1 selects checkRatingLogicTwo and any other value selects checkRatingLogicOne;
         * the two differ only in how the stored rating value blocks a show.
         */
        private fun checkRatingConditions(addTrueAction: Boolean): Boolean {
            val result: Boolean
            val rating: Rating = Preferences.Static.getRating()
            result = if (rating.typeLogic == 1) {
                checkRatingLogicTwo(addTrueAction, rating)
            } else {
                checkRatingLogicOne(addTrueAction, rating)
            }
            return result
        }

        /**
         * Blocks a show when startDay is -1, when less than 24 hours have passed since the start
         * time, when the trigger kind does not match rating.withTrueAction(), when the stored
         * rating value is 5, or before the start day. With no shows yet it returns true. After n
         * shows it needs repeats[n-1] whole days since the last show: with 2 shows and repeats [3,
         * 7] it needs 7 days, and with 3 shows there is no entry, so it returns false.
         */
        private fun checkRatingLogicOne(addTrueAction: Boolean, rating: Rating): Boolean {
            // Day to start showing ratings
            var result = (rating.startDay != -1)
            if (!result) {
                return false
            }
            if (Tools.Static.timeSince(Preferences.Static.getStartTime()) < 1000 * 60 * 60 * 24) {
                // less than one day has passed
                return false
            }
            if (addTrueAction) {
                result = rating.withTrueAction()
                if (!result) {
                    return false
                }
            } else {
                result = !rating.withTrueAction()
                if (!result) {
                    return false
                }
            }
            if (Preferences.Static.getRatingValue() == 5) {
                return false
            }
            if (!isRatingDayReached(false)) {
                return false
            }
            val rateVal = Preferences.Static.getRatingShowCount()
            if (rateVal > 0) {
                val list = rating.getRepeatsAsList()
                if (!list.isNullOrEmpty()) {
                    val n = list.getOrNull(rateVal - 1)
                    if (n == null) {
                        return false
                    } else {
                        // Integer division floors the elapsed time, so 6.9 days counts as 6 and
                        // fails a 7-day repeat.
                        result = (Tools.Static.timeSince(Preferences.Static.getLastRatingTime()) / (1000 * 60 * 60 * 24) >= n)
                        return result
                    }
                } else {
                    return false
                }
            } else {
                return true
            }
        }

        /**
         * Same gates as checkRatingLogicOne except the rating value check: any stored value from 1
         * to 4 blocks the show, while 0, 5 and other values outside 1..4 pass.
         */
        private fun checkRatingLogicTwo(addTrueAction: Boolean, rating: Rating): Boolean {
            // Day to start showing ratings
            var result = (rating.startDay != -1)
            if (!result) {
                return false
            }
            if (Tools.Static.timeSince(Preferences.Static.getStartTime()) < 1000 * 60 * 60 * 24) {
                // less than one day has passed
                return false
            }
            if (addTrueAction) {
                result = rating.withTrueAction()
                if (!result) {
                    return false
                }
            } else {
                result = !rating.withTrueAction()
                if (!result) {
                    return false
                }
            }

            val rateVal = Preferences.Static.getRatingValue()
            if ((rateVal >= 1) && (rateVal < 5)) {
                return false
            }
            if (!isRatingDayReached(false)) {
                return false
            }
            val rVal = Preferences.Static.getRatingShowCount()
            if (rVal > 0) {
                val list = rating.getRepeatsAsList()
                if (!list.isNullOrEmpty()) {
                    // rVal - 1 maps the first repeat entry to the wait after the first show;
                    // getOrNull returns null once the count passes the list length, which ends
                    // further shows.
                    val n = list.getOrNull(rVal - 1)
                    if (n == null) {
                        return false
                    } else {
                        result = (Tools.Static.timeSince(Preferences.Static.getLastRatingTime()) / (1000 * 60 * 60 * 24) >= n)
                        return result
                    }
                } else {
                    return false
                }
            } else {
                return true
            }
        }

        /**
         * On success it posts true, which willBeShownAfterSomeAction then treats as a pending
         * show. postValue applies the value later on the main thread, so a read of value straight
         * after this call can still see the previous one.
         */
        fun tryShowRatingAtStart(): Boolean {
            if (!checkRatingConditions(false)) {
                Tools.Static.log(getTAG(), "tryShowRatingAtStart(false)")
                return false
            }
            ratingVisibleLiveData.postValue(true)
            Tools.Static.log(getTAG(), "tryShowRatingAtStart(true)")
            return true
        }

        fun willBeShownAfterSomeAction(): Boolean {
            // A start-up show already marked pending returns true without re-checking; otherwise
            // the action-triggered rules decide.
            val result: Boolean = ratingVisibleLiveData.value == true || checkRatingConditions(true)
            Tools.Static.log(getTAG(), "willBeShowRatingAfterSomeAction($result)")
            return result
        }

        /**
         * Removes every observer this owner registered on both LiveData objects, including the one
         * added by subscribeOnRatingManager.
         */
        fun unsubscribeOnRatingManager(dialog: SupportRatingDialog?) {
            Tools.Static.log(getTAG(), "unsubscribeOnRatingManager($dialog)")
            dialog?.getLifecycleOwner()?.let {
                ratingVisibleLiveData.removeObservers(it)
                trueActionLiveData.removeObservers(it)
            }
        }

        /**
         * Divides getTimeMillis() by one day in milliseconds to get a whole-day count, then
         * compares it with buttonStartDay when isButton is true or with startDay otherwise. For
         * example, 19000 days plus some hours gives 19000, which reaches a startDay of 19000.
         */
        fun isRatingDayReached(isButton: Boolean): Boolean {
            val rating = Preferences.Static.getRating()
            return Tools.Static.getTimeMillis() / (1000 * 60 * 60 * 24) >= if (isButton) rating.buttonStartDay else rating.startDay
        }

    }
}
