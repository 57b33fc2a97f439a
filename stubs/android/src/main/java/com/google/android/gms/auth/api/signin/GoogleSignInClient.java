// Stand-in for Google Sign-In (play-services-auth), which can't be had here: its sign-in Intent opens the stand-in
// SignInActivity; signing out has nothing to undo.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
