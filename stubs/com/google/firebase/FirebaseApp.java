/*
 * Stand-in for Firebase (a sign-in and messaging service is not rebuilt here): marks the app as
 * set up.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    static boolean s_initialized;

    public static FirebaseApp initializeApp(Context context) {
        s_initialized = true;
        return new FirebaseApp();
    }
}
