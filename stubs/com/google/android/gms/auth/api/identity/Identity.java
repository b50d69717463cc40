// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service that is
// not rebuilt: no account is ever signed in here, and signing out completes at once.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Identity {

    private Identity() {
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient() {
            @Override
            public Task<Void> signOut() {
                return Tasks.forResult((Void) null);
            }
        };
    }
}
