/*
 * Stand-in for Firebase (a messaging service is not rebuilt here): there is nothing to set up.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
