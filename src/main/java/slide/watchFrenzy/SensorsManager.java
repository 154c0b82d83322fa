package slide.watchFrenzy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Follows the phone's step counter sensor while the app or wallpaper is resumed. The last count
 * is kept in m_propSensorStepCount, which Samsung Health's reading also fills.
 */
public class SensorsManager
{
    public static int m_propSensorStepCount = 0;
    private static SensorManager m_sensorManager;
    private static Sensor m_sensorStepCount;
    private static boolean m_isListening = false;

    private static final SensorEventListener m_listener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER)
                m_propSensorStepCount = (int)event.values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    public static void OnCreate()
    {
        if (m_sensorManager == null && SlideUtil.m_context != null)
        {
            m_sensorManager = (SensorManager)SlideUtil.m_context.getSystemService(Context.SENSOR_SERVICE);
            m_sensorStepCount = m_sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }
    }

    public static void OnResume()
    {
        // A phone without a step counter has nothing to follow.
        if (m_sensorStepCount != null && !m_isListening)
        {
            m_isListening = m_sensorManager.registerListener(m_listener, m_sensorStepCount, SensorManager.SENSOR_DELAY_NORMAL);
            Log.d("dd", "cp1 step counter " + m_isListening);
        }
    }

    public static void OnPause()
    {
        if (m_isListening)
        {
            m_sensorManager.unregisterListener(m_listener);
            m_isListening = false;
        }
    }
}
