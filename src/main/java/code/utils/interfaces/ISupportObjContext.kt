package code.utils.interfaces

/** Interface to support of current Context for Activity, Fragment, or other objects */
interface ISupportObjContext {

    /** return current Fragment, Activity, or other objects, depending of ISupportObjContext implementer */
    fun getContextObject(): Any?
}
