// Stand-in for Firebase (firebase-iid), which can't be had here: the instance id result, holding the
// messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
