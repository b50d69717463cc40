/*
 * Builds ClearNotificationsPresenter objects for Dagger from a LastNotificationsDBRepository
 * provider. create stores the provider in a new factory, and each get fetches a repository and
 * hands it to newInstance.
 */
package code.ui.main_section_notifcations_manager.clear_notifications;

import code.data.database.notification.LastNotificationsDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClearNotificationsPresenter_Factory implements Factory<ClearNotificationsPresenter> {
    private final Provider<LastNotificationsDBRepository>  repositoryProvider;

    private ClearNotificationsPresenter_Factory(final Provider<LastNotificationsDBRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public ClearNotificationsPresenter get() {
        // The provider is asked anew on every get, so whether presenters share one repository
        // depends on that provider's own scoping.
        return newInstance(this.repositoryProvider.get());
    }

    public static ClearNotificationsPresenter_Factory create(final Provider<LastNotificationsDBRepository> repositoryProvider) {
        return new ClearNotificationsPresenter_Factory(repositoryProvider);
    }

    public static ClearNotificationsPresenter newInstance(final LastNotificationsDBRepository repository) {
        return new ClearNotificationsPresenter(repository);
    }
}
