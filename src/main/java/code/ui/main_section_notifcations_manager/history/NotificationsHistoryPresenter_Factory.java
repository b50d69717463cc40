/*
 * Builds NotificationsHistoryPresenter objects for Dagger from two providers, one for
 * NotificationsHistoryDBRepository and one for IgnoredAppDBRepository. create keeps both in a new
 * factory. Each get fetches one repository from each provider and passes them to newInstance,
 * which can also be called directly with repositories already in hand.
 */
package code.ui.main_section_notifcations_manager.history;

import code.data.database.app.IgnoredAppDBRepository;
import code.data.database.notification.NotificationsHistoryDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationsHistoryPresenter_Factory implements Factory<NotificationsHistoryPresenter> {
    private final Provider<NotificationsHistoryDBRepository>  historyRepositoryProvider;
    private final Provider<IgnoredAppDBRepository>  ignoredAppRepositoryProvider;

    private NotificationsHistoryPresenter_Factory(final Provider<NotificationsHistoryDBRepository> historyRepositoryProvider, final Provider<IgnoredAppDBRepository> ignoredAppRepositoryProvider) {
        this.historyRepositoryProvider = historyRepositoryProvider;
        this.ignoredAppRepositoryProvider = ignoredAppRepositoryProvider;
    }

    @Override
    public NotificationsHistoryPresenter get() {
        // Both providers are queried on every get, history first, and the results go to the
        // constructor in that same order. Whether presenters share repositories follows each
        // provider's own scoping.
        return newInstance(this.historyRepositoryProvider.get(), this.ignoredAppRepositoryProvider.get());
    }

    public static NotificationsHistoryPresenter_Factory create(final Provider<NotificationsHistoryDBRepository> historyRepositoryProvider, final Provider<IgnoredAppDBRepository> ignoredAppRepositoryProvider) {
        return new NotificationsHistoryPresenter_Factory(historyRepositoryProvider, ignoredAppRepositoryProvider);
    }

    public static NotificationsHistoryPresenter newInstance(final NotificationsHistoryDBRepository historyRepository, final IgnoredAppDBRepository ignoredAppRepository) {
        return new NotificationsHistoryPresenter(historyRepository, ignoredAppRepository);
    }
}
