/*
 * Measures frame timing in milliseconds of elapsed realtime: tick(), called once per frame, stores
 * the gap since the previous tick and the rate derived from it, while run time counts from the
 * start set by restart() or by the first tick.
 */
package com.galritra;

import android.os.SystemClock;

public class FPSCounter
{
    String TAG = "FPSCounter";

    boolean m_IsFirstTick = true;

    long m_StartTime = 0;
    long m_LastTime = 0;
    long m_DeltaTime = 0;
    float m_FrameRate = 0;

    FPSCounter()
    {
        m_StartTime = SystemClock.elapsedRealtime();
        m_LastTime = m_StartTime;
    }

    public void tick()
    {
        long currentTime = SystemClock.elapsedRealtime();

        // The first tick restarts the clock at that moment, so it reports a delta and a frame rate
        // of 0.
        if(m_IsFirstTick)
        {
            m_IsFirstTick = false;
            m_LastTime = currentTime;
            m_StartTime = currentTime;
        }

        m_DeltaTime = currentTime - m_LastTime;
        m_LastTime = currentTime;
        // A 16 ms gap gives 62.5 fps; a 0 ms gap gives 0, which avoids a division by zero.
        m_FrameRate = (m_DeltaTime > 0) ? 1000.0f / m_DeltaTime : 0.0f;
    }

    public void restart()
    {
        m_StartTime = SystemClock.elapsedRealtime();
    }

    public long getStartTime()
    {
        return m_StartTime;
    }

    public long getRunTime()
    {
        return (SystemClock.elapsedRealtime() - m_StartTime);
    }

    public float getRunTimeInSeconds()
    {
        return getRunTime() / 1000.0f;
    }

    public long getDeltaTime()
    {
        return m_DeltaTime;
    }

    public long getFrameTime()
    {
        return m_DeltaTime;
    }

    public float getFrameRate()
    {
        return m_FrameRate;
    }
}
