/*
 * Decides whether a separate camera helper should run and broadcasts start or stop requests to it.
 * The camera is wanted when the phone side asks for it while resumed, or whenever the watch asks.
 * Each entry point updates one flag and then re-evaluates.
 */
package slide.watchFrenzy;

import android.content.Intent;

public class CameraManager {

    public static boolean NeedsCameraMobile = false;
    public static boolean IsMobileAwake = false;
    public static boolean NeedsCameraWear = false;
    public static boolean IsRunning = false;

    public static void OnResume() {
        IsMobileAwake = true;
        CheckCamera();
    }

    public static void OnPause() {
        IsMobileAwake = false;
        CheckCamera();
    }

    public static void SetNeedsCamera(boolean isNeeded) {
        NeedsCameraMobile = isNeeded;
        CheckCamera();
    }

    public static void SetNeedsCameraWear(boolean isNeeded) {
        NeedsCameraWear = isNeeded;
        CheckCamera();
    }

    /**
     * IsRunning mirrors the last request sent, so each change broadcasts exactly once. For
     * example, with only NeedsCameraMobile set, OnPause sends "stop" once and a repeated OnPause
     * sends nothing.
     */
    private static void CheckCamera() {
        boolean runCam = (NeedsCameraMobile && IsMobileAwake) || NeedsCameraWear;
        if (runCam && !IsRunning) {
            SendRequest("start");
            IsRunning = true;
        } else if (!runCam && IsRunning) {
            SendRequest("stop");
            IsRunning = false;
        }
    }

    /**
     * Relies on SlideUtil.m_context already being set.
     */
    public static void SendRequest(String cmd) {
        Intent i = new Intent("slide.watchCam.CAM_REQUEST");
        i.putExtra("cmd", cmd);
        SlideUtil.m_context.sendBroadcast(i);
    }
}
