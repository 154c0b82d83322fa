/*
 * Stand-in for the cocos2d-x engine's helper: it remembers the context and listener the engine
 * was started with and whether the engine is running.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static Context sContext;
    private static Cocos2dxHelperListener sListener;
    private static boolean sActive;

    public interface Cocos2dxHelperListener {
        void showDialog(String pTitle, String pMessage);

        void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);

        void runOnGLThread(Runnable pRunnable);
    }

    public static void init(Context pContext, Cocos2dxHelperListener pListener) {
        sContext = pContext;
        sListener = pListener;
        sActive = true;
    }

    public static void onResume() {
        sActive = true;
    }

    public static void onPause() {
        sActive = false;
    }

    public static void end() {
        sActive = false;
        sListener = null;
        sContext = null;
    }
}
