// Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), the old Android sign-in library that
// no registry serves any more. Sign-in needs the Dropbox app or web login, which this host has not:
// startOAuth2Authentication opens nothing, so a session is signed in only when built with a token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this(appKeyPair, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
        this.appKeyPair = appKeyPair;
        this.accessToken = accessToken;
    }

    public AppKeyPair getAppKeyPair() {
        return appKeyPair;
    }

    /**
     * Empty here, unlike the Core SDK, which opens its sign-in screen, so only a token given to
     * the constructor signs a session in.
     */
    public void startOAuth2Authentication(Context context) {
    }

    public boolean authenticationSuccessful() {
        return accessToken != null && !accessToken.isEmpty();
    }

    public String finishAuthentication() {
        if (!authenticationSuccessful()) throw new IllegalStateException("Not signed in to Dropbox");
        return accessToken;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }
}
