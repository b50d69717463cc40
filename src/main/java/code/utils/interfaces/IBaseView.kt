/*
 * Adds a lifecycle owner for observers to dialog support and a context object.
 */
package code.utils.interfaces

import androidx.lifecycle.LifecycleOwner

interface IBaseView : SupportDialog, ISupportObjContext {

    fun getLifecycleOwner(): LifecycleOwner

}
