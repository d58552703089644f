/*
 * Counts how many clears fit in a fixed time slice. Each run_Impl call busy-loops on
 * color-and-depth clears until at least 25 ms have passed, then records the count and the measured
 * time as one pass. After the configured passes, or when the base-class time limit stops the test,
 * calculateFinalHeuristic averages the counts, so a higher score means more clears per slice.
 */
package com.galritra;

import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

public class GPUTimeTest extends GPUPerformanceTest
{
    /**
     * This is the slice length in milliseconds for each pass.
     */
    final long m_TimeToRun = 25;
    int m_NumTimesCleared = 0;

    public GPUTimeTest()
    {
        super();
    }

    public GPUTimeTest(int numTestsToRun)
    {
        super(numTestsToRun);
    }

    protected void calculateFinalHeuristic()
    {
        long finalTimeTaken = m_FPSCounter.getRunTime();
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
            m_TotalTimeTaken += result.m_TimeTaken;
            totalHeuristic += result.m_Heuristic;

            Log.d(TAG, "-----------------------");
            Log.d(TAG, "Test " + i);
            Log.d(TAG, "Times cleared: " + result.m_Heuristic);
            Log.d(TAG, "Time taken: " + result.m_TimeTaken);
        }

        m_TotalTimeTakenInSeconds = m_TotalTimeTaken / 1000.0f;
        // This is an integer average: 1200 and 1250 clears give 2450 / 2 = 1225, and with no
        // passes the score is 0.
        m_FinalHeuristic = (m_NumTestsRun > 0) ? totalHeuristic / m_NumTestsRun : 0;

        Log.d(TAG, "===================================");
        Log.d(TAG, "Average times cleared: " + m_FinalHeuristic);
        Log.d(TAG, "Total times cleared: " + totalHeuristic);
        Log.d(TAG, "Total time taken: " + m_TotalTimeTakenInSeconds + "s");
        Log.d(TAG, "Actual time taken: " + (finalTimeTaken / 1000.0f) + "s");

        onTestComplete();
    }

    protected void run_Impl()
    {
        if(m_IsTestComplete)
            return;

        long startTime = SystemClock.elapsedRealtime();
        long timeTaken = 0;

        // The slice can run past 25 ms by the last clear plus clock granularity, so the stored
        // time is the measured one, not this constant.
        while(timeTaken < m_TimeToRun)
        {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            ++m_NumTimesCleared;
            timeTaken = SystemClock.elapsedRealtime() - startTime;
        }

        PerformanceTestResult result = m_Results[m_NumTestsRun];
        result.m_Heuristic = m_NumTimesCleared;
        result.m_TimeTaken = timeTaken;
        m_NumTestsRun++;
        // The counter is zeroed after storing, so the next pass counts from zero.
        m_NumTimesCleared = 0;

        if(m_NumTestsRun >= m_NumTestsToRun)
            calculateFinalHeuristic();
    }
}
