/*
 * Stand-in for the cocos2d-x engine's helper (the engine is not rebuilt here): the engine's start,
 * pause, resume and end have nothing to do on this host.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    public interface Cocos2dxHelperListener {
        void showDialog(String pTitle, String pMessage);

        void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);

        void runOnGLThread(Runnable pRunnable);
    }

    public static void init(Context pContext, Cocos2dxHelperListener pListener) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void end() {
    }
}
