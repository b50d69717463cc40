// Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), the old Android sign-in library that
// no registry serves any more: holds the sign-in session; the files are reached through the served
// Dropbox SDK v2 with the session's token.
package com.dropbox.client2;

public class DropboxAPI<SESS_T> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }
}
