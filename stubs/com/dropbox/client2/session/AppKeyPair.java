// Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), the old Android sign-in library that
// no registry serves any more: the app key and secret the sign-in session is built with.
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
