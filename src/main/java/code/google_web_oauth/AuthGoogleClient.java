/*
 * Retrofit client for the Google API host, built on BaseRetrofitClient with the shared Retrofit
 * config from ConstsKt.
 */
package code.google_web_oauth;

import code.network.api.base.BaseRetrofitClient;
import code.utils.consts.ConstsKt;

public final class AuthGoogleClient extends BaseRetrofitClient<AuthGoogleApi> implements AuthGoogleApiClient {
    public AuthGoogleClient() {
        super("https://www.googleapis.com/", ConstsKt.getRetrofitClientConfig());
    }

    @Override
    public void reInit() {
        // Uses the same base address and config as the constructor, so a rebuilt client keeps the
        // same target.
        init("https://www.googleapis.com/", ConstsKt.getRetrofitClientConfig());
    }

    @Override
    public Class<AuthGoogleApi> apiClass() {
        // Returns the interface type that this class also passes as its generic argument.
        return AuthGoogleApi.class;
    }
}
