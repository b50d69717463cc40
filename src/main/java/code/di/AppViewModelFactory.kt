package code.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Provider

/**
 * Looks up which Provider is bound to the requested ViewModel in
 * the [creators] Map and uses it to construct an instance of it.
 */
class AppViewModelFactory(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>
    >
) : ViewModelProvider.Factory {


    /**
     * The String-keyed form of create is still the one the ViewModelProvider calls. It is
     * overridden despite the deprecation.
     */
    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java")
    @Throws(IllegalArgumentException::class)
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // If there is a ViewModel with the key of the given class, use its provider to create
        // a new instance. If no such viewmodel is found, check to see if a viewmodel can be
        // created using any of the providers that are assignable from the requested viewmodel.
        val creator = creators[modelClass]
            ?: (creators.entries.firstOrNull { modelClass.isAssignableFrom(it.key) }?.value
                ?: throw IllegalArgumentException("unknown model class $modelClass"))

        // An unknown class throws before this try, so it surfaces as IllegalArgumentException.
        // Failures inside the provider come out wrapped in RuntimeException.
        try {
            // The provider was found under modelClass or one of its subclasses, so the instance
            // can be assigned to T.
            @Suppress("UNCHECKED_CAST")
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
