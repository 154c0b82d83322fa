package slide.watchFrenzy;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class VibrateManager {

    private static Vibrator m_vibrator;

    public static void VibrateCheck(int vibrateNo_) {

        // The repeat count comes from native code; zero or less means no vibration.
        int repeatTimes = GetVibrateRepeat(vibrateNo_);

        Vibrate(200, repeatTimes);
    }

    public native static int GetVibrateRepeat(int vibrateNo_);


    public static void Vibrate(int duration_, int repeat_) {
        try {




            if (m_vibrator ==  null) {
                // The vibrator is looked up once and cached across calls.
                m_vibrator = (Vibrator) SlideUtil.m_context.getSystemService(Context.VIBRATOR_SERVICE);
            }

            if (repeat_ >= 1) {
                // Two slots per repeat: pattern alternates pause and buzz, e.g. repeat 2 at 200 ms
                // gives {0,200,200,200}.
                long[] pattern = new long[repeat_ * 2];
                /* Index 0 is the initial delay and stays 0 */

                for (int i = 1; i < pattern.length; i++) {
                    pattern[i] = duration_;
                }

                /* This -1 is important.  It says to only play once.  */
                /* If you change it to 0, it will repeat until cancel() is called.*/
                m_vibrator.vibrate(pattern, -1);
            }
        }
        catch (Exception ex) {
            Log.d("dd","cp1 ex: " + ex);
        }

    }

}
