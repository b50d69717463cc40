package code.utils.interfaces

interface ITabView {
    /**
     * Both hooks default to no-ops, so tabs override only what they need.
     */
    fun onTabShown() {
        // do nothing
    }

    fun onTabHidden() {
        //do nothing
    }
}
