/*
 * Assigns the given Api instance to the dialog's api field during dependency injection.
 */
package code.ui.dialogs;

import code.network.api.Api;

public final class NewRatingDialog_MembersInjector {
    public static void injectApi(final NewRatingDialog newRatingDialog, final Api api) {
        newRatingDialog.api = api;
    }
}
