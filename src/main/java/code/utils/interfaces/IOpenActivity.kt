package code.utils.interfaces

import android.content.Intent

/**
 * Interface to support opening Activity from fragment or Activity
 */
interface IOpenActivity : ISupportObjContext {

    /**
     * needLogic is passed through unchanged to the implementer.
     */
    fun openActivity(intent: Intent, needLogic: Boolean)
}
