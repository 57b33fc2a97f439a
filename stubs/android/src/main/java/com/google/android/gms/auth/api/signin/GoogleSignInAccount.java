// Stand-in for Google Sign-In (play-services-auth), which can't be had here: the signed-in account, a display name
// and an email, as SignInActivity returned them.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in has no photos: always null. */
    public Uri getPhotoUrl() {
        return null;
    }
}
