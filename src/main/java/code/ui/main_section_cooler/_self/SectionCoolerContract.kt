package code.ui.main_section_cooler._self

import code.ui.base.BaseContract
import code.utils.interfaces.ISupportApi

/**
 * Interface for "Section Cooler" screen.
 *
 */
interface SectionCoolerContract {
    /**
     * Interface represents View layer (MVP pattern).
     */
    interface View : BaseContract.View {

        /**
         * Show progress bar while analyzing in background thread.
         *
         * @param show      Is need to show progress bar
         */
        fun showProgressBar(show: Boolean)

        /**
         * Show empty state in case of cooling which apps was not found.
         */
        fun showEmptyState()

        /**
         * Show all apps available for the cooling.
         */
        fun showItems()

        /**
         * Turn toggle progress of checking.
         *
         * @param percent   Certain percent toggle progress of checking.
         */
        fun setProgress(percent: Int)

        /**
         * Enable and disable cooling into current state of application (after cleaning or not).
         *
         * @param needCooling   Is need to finish cooling.
         */
        fun setCoolingEnabled(needCooling: Boolean)

        /**
         * Show temperature
         */
        fun showTemperature(temperature: Float)

        /**
         * Show analyzing state when analyzing is started.
         */
        fun showAnalyzing()
    }

    /**
     * Interface represents Presenter layer (MVP pattern).
     */
    interface Presenter : BaseContract.Presenter<View>, ISupportApi {

        /**
         * Switches between Celsius and Fahrenheit and shows the temperature again.
         */
        fun changeScale(animate: Boolean)

        /**
         * Runs the analysis again.
         */
        fun retry()
    }
}
