// Stand-in for Google Sign-In (play-services-auth), which can't be had here: makes the client, and reads the account
// out of the Intent SignInActivity returned (extras SignInActivity.EXTRA_DISPLAY_NAME and
// EXTRA_EMAIL); with no email there the Task fails with an ApiException.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_EMAIL);
        if (email == null || email.trim().isEmpty()) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account in the sign-in result")));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInActivity.EXTRA_DISPLAY_NAME), email.trim()));
    }
}
