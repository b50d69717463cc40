/*
 * Immutable holder for a username and password, checked by validate before a connection uses them.
 */
package com.lorrovia.sdk.android;

import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.sdk.android.common.Preconditions;

/** The VPN account a connection dials with. */
public class VPNCredentials {
    private final String username;
    private final String password;

    public VPNCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /** Both parts must be present; an empty username or password fails with code 5006. */
    public void validate() throws AtomValidationException {
        // The username is checked first, so when both are empty the username check is the one that
        // fails; both checks share code 5006.
        Preconditions.Conditions.checkNotEmpty(username, "username", 5006);
        Preconditions.Conditions.checkNotEmpty(password, "password", 5006);
    }
}
