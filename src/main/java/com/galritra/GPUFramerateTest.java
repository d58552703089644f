/*
 * Finds how many clears fit in a frame. Each run_Impl call, expected once per frame, ticks the
 * FPSCounter and then issues one more clear than the previous call. A frame longer than 18 ms ends
 * the pass, records the clear count reached and restarts the ramp at one clear. After the
 * configured passes, calculateFinalHeuristic averages those counts, so a higher score means more
 * clears per frame before slowing.
 */
package com.galritra;

import android.opengl.GLES20;
import android.util.Log;

public class GPUFramerateTest extends GPUPerformanceTest
{
    int m_NumTimesCleared = 0;
    final float m_FrameRateCutoff = 55.0f;
    final int m_FrameTimeCutoff = 18;

    public GPUFramerateTest()
    {
        super();
    }

    public GPUFramerateTest(int numTestsToRun)
    {
        super(numTestsToRun);
    }

    protected void calculateFinalHeuristic()
    {
        m_TotalTimeTaken = m_FPSCounter.getRunTime();
        m_TotalTimeTakenInSeconds = m_TotalTimeTaken / 1000.0f;
        m_IsTestComplete = true;
        int totalHeuristic = 0;

        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.d(TAG, "Device Info:");
        Log.d(TAG, "Manufacturer: " + android.os.Build.MANUFACTURER);
        Log.d(TAG, "Product: " + android.os.Build.PRODUCT);
        Log.d(TAG, "Model: " + android.os.Build.MODEL);

        for(int i=0; i < m_NumTestsRun; ++i)
        {
            PerformanceTestResult result = m_Results[i];
            totalHeuristic += result.m_Heuristic;

            Log.d(TAG, "-------------------");
            Log.d(TAG, "Pass " + i);
            Log.d(TAG, "Heuristic: " + result.m_Heuristic);
            Log.d(TAG, "FrameTime: " + result.m_TimeTaken + "ms");
            Log.d(TAG, "FrameRate: " + 1000.0f / result.m_TimeTaken);
        }

        // This is an integer average: counts of 30, 31 and 33 give 94 / 3 = 31, and with no passes
        // the score is 0.
        m_FinalHeuristic = (m_NumTestsRun > 0) ? totalHeuristic / m_NumTestsRun : 0;

        Log.d(TAG, "=============================");
        Log.d(TAG, "Final Heuristic: " + m_FinalHeuristic);
        Log.d(TAG, "Total Time Taken: " + m_TotalTimeTakenInSeconds + "s");

        onTestComplete();
    }

    public void run_Impl()
    {
        // Ticking before the completion check keeps frame timing current even after the test has
        // finished.
        m_FPSCounter.tick();

        if(m_IsTestComplete)
            return;

        long timeTaken = m_FPSCounter.getFrameTime();

        // A frame slower than the cutoff ends the current pass
        if(timeTaken > m_FrameTimeCutoff)
        {
            PerformanceTestResult result = m_Results[m_NumTestsRun];
            // The count is the number of clears issued by the previous call, which is the work
            // done inside the slow frame: after calls clearing 1, 2, ..., 30 times, a slow next
            // tick records 30.
            result.m_Heuristic = m_NumTimesCleared;
            result.m_TimeTaken = m_FPSCounter.getFrameTime();
            m_NumTimesCleared = 0;
            m_NumTestsRun++;

            if(m_NumTestsRun >= m_NumTestsToRun)
                calculateFinalHeuristic();
        }

        m_NumTimesCleared++;

        for(int loop=0; loop < m_NumTimesCleared; ++loop)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
}
