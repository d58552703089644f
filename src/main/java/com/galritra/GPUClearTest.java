/*
 * Benchmarks clears by issuing a fixed batch of 2500 color-and-depth clears on each run_Impl call
 * and timing that batch as one pass. Once the base class reaches its pass count, or its time limit
 * stops the test, calculateFinalHeuristic averages the batch times in milliseconds into the final
 * score. A lower score means the batches finished sooner.
 */
package com.galritra;

import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

public class GPUClearTest extends GPUPerformanceTest
{
    public GPUClearTest()
    {
        super();
    }

    public GPUClearTest(int numTestsToRun)
    {
        super(numTestsToRun);
    }

    protected void calculateFinalHeuristic()
    {
        float finalTimeTaken = m_FPSCounter.getRunTime() / 1000.0f;
        m_IsTestComplete = true;
        // The total is zeroed before summing, so it covers only the passes recorded in m_Results.
        m_TotalTimeTaken = 0;

        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.d(TAG, "Device Info:");
        Log.d(TAG, "Manufacturer: " + android.os.Build.MANUFACTURER);
        Log.d(TAG, "Product: " + android.os.Build.PRODUCT);
        Log.d(TAG, "Model: " + android.os.Build.MODEL);

        for(int i=0; i < m_NumTestsRun; ++i)
        {
            PerformanceTestResult result = m_Results[i];
            m_TotalTimeTaken += result.m_TimeTaken;

            Log.d(TAG, "------------------------");
            Log.d(TAG, "Test " + i);
            Log.d(TAG, "Time Taken: " + result.m_TimeTaken + "ms");
        }

        // This is an integer average: passes of 40 and 45 ms give 85 / 2 = 42, and with no
        // recorded passes the score is 0.
        m_FinalHeuristic = (m_NumTestsRun > 0) ? (int)m_TotalTimeTaken / m_NumTestsRun : 0;

        float totalTimeTakenInSeconds = m_TotalTimeTaken / 1000.0f;

        Log.d(TAG, "====================");
        Log.d(TAG, "Total Time Taken: " + m_TotalTimeTaken + "ms");
        Log.d(TAG, "Total Time Taken: " + totalTimeTakenInSeconds + "s");
        Log.d(TAG, "Actual Time Taken: " + finalTimeTaken + "s");
        Log.d(TAG, "Final Heuristic: " + m_FinalHeuristic);

        onTestComplete();
    }

    protected void run_Impl()
    {
        if(m_IsTestComplete)
            return;

        // Timing uses the millisecond elapsed-realtime clock on the calling thread, so a batch
        // that takes under 1 ms records 0.
        long startTime = SystemClock.elapsedRealtime();
        long timeTaken = 0;
        int numIterations = 2500;

        for(int loop=0; loop < numIterations; ++loop)
        {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        timeTaken = SystemClock.elapsedRealtime() - startTime;

        // The result goes into the next free slot; completion at m_NumTestsToRun plus the early
        // return keep this index inside m_Results.
        m_Results[m_NumTestsRun].m_TimeTaken = timeTaken;
        m_NumTestsRun++;

        if(m_NumTestsRun >= m_NumTestsToRun)
            calculateFinalHeuristic();
    }
}
