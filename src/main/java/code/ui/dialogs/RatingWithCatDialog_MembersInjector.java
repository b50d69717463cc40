/*
 * Sets a RatingWithCatDialog's api field to the given Api instance.
 */
package code.ui.dialogs;

import code.network.api.Api;

public final class RatingWithCatDialog_MembersInjector {
    public static void injectApi(RatingWithCatDialog dialog, Api api) {
        // Direct field write, so api must be non-private within this package.
        dialog.api = api;
    }
}
