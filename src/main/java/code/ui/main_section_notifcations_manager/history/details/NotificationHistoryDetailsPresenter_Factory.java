/*
 * Builds NotificationHistoryDetailsPresenter objects for Dagger from a
 * NotificationsHistoryDBRepository provider and an IgnoredAppDBRepository provider. create stores
 * both in a new factory. Every get pulls one repository from each provider and forwards them to
 * newInstance, which callers holding both repositories can also use directly.
 */
package code.ui.main_section_notifcations_manager.history.details;

import code.data.database.app.IgnoredAppDBRepository;
import code.data.database.notification.NotificationsHistoryDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationHistoryDetailsPresenter_Factory implements Factory<NotificationHistoryDetailsPresenter> {
    private final Provider<NotificationsHistoryDBRepository>  historyRepositoryProvider;
    private final Provider<IgnoredAppDBRepository>  ignoredAppRepositoryProvider;

    private NotificationHistoryDetailsPresenter_Factory(final Provider<NotificationsHistoryDBRepository> historyRepositoryProvider, final Provider<IgnoredAppDBRepository> ignoredAppRepositoryProvider) {
        this.historyRepositoryProvider = historyRepositoryProvider;
        this.ignoredAppRepositoryProvider = ignoredAppRepositoryProvider;
    }

    @Override
    public NotificationHistoryDetailsPresenter get() {
        // The two providers are queried on each call, history first, and their results are passed
        // in that order to the constructor. Whether two presenters end up with the same repository
        // depends on each provider's own scoping.
        return newInstance(this.historyRepositoryProvider.get(), this.ignoredAppRepositoryProvider.get());
    }

    public static NotificationHistoryDetailsPresenter_Factory create(final Provider<NotificationsHistoryDBRepository> historyRepositoryProvider, final Provider<IgnoredAppDBRepository> ignoredAppRepositoryProvider) {
        return new NotificationHistoryDetailsPresenter_Factory(historyRepositoryProvider, ignoredAppRepositoryProvider);
    }

    public static NotificationHistoryDetailsPresenter newInstance(final NotificationsHistoryDBRepository historyRepository, final IgnoredAppDBRepository ignoredAppRepository) {
        return new NotificationHistoryDetailsPresenter(historyRepository, ignoredAppRepository);
    }
}
