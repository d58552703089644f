/*
 * Drives a GPU benchmark through repeated run() calls. The first call resets the results and the
 * FPSCounter. Later calls hand off to the subclass's run_Impl until it records m_NumTestsToRun
 * passes, or until four seconds have passed, when stopPerformanceTest forces
 * calculateFinalHeuristic. Subclasses store one PerformanceTestResult per pass in m_Results at
 * index m_NumTestsRun. They also set m_IsTestComplete and the final score, and the ones here end
 * by calling onTestComplete.
 */
package com.galritra;

import android.os.SystemClock;
import android.util.Log;

public abstract class GPUPerformanceTest
{
    /**
     * What m_Heuristic and m_TimeTaken hold depends on the subclass, such as a clear count or a
     * batch or frame time in milliseconds.
     */
    protected class PerformanceTestResult
    {
        public void reset()
        {
            m_Heuristic = 0;
            m_TimeTaken = 0;
        }

        public int m_Heuristic = 0;
        public long m_TimeTaken = 0;
    }

    protected final String TAG = "GPUPerformanceTest";
    protected boolean m_IsTestComplete = false;
    protected int m_FinalHeuristic = 0;

    protected final int m_DefaultNumTestsToRun = 10;
    protected final int m_NumTestsToRun;
    protected int m_NumTestsRun = 0;

    protected long m_TotalTimeTaken = 0;
    protected float m_TotalTimeTakenInSeconds = 0.0f;
    protected FPSCounter m_FPSCounter = null;
    protected PerformanceTestResult[] m_Results = null;

    private long m_TestStartTime = 0;
    /**
     * This is the time limit in milliseconds (4000 = 4 s), counted from the first run() call.
     */
    private long m_TestTimeMaxDuration = 1000 * 4;
    private long m_TestDuration = 0;
    private boolean m_UseTestTimeMaxDuration = true;

    protected abstract void run_Impl();
    protected abstract void calculateFinalHeuristic();
    protected void onTestComplete(){}

    public GPUPerformanceTest()
    {
        m_NumTestsToRun = m_DefaultNumTestsToRun;
        Init();
    }

    public GPUPerformanceTest(int numTestsToRun)
    {
        // A count of zero or less falls back to 10, so 0 gives 10 passes and 5 gives 5.
        if(numTestsToRun <= 0)
        {
            m_NumTestsToRun = m_DefaultNumTestsToRun;
        }
        else
        {
            m_NumTestsToRun = numTestsToRun;
        }

        Init();
    }

    private void Init()
    {
        // The array is sized once to the pass count; reset() clears the entries in place rather
        // than replacing them.
        m_Results = new PerformanceTestResult[m_NumTestsToRun];

        for(int i=0; i < m_NumTestsToRun; ++i)
        {
            m_Results[i] = new PerformanceTestResult();
        }

        m_FPSCounter = new FPSCounter();
    }

    private void reset()
    {
        m_NumTestsRun = 0;
        m_TotalTimeTaken = 0;
        m_TotalTimeTakenInSeconds = 0.0f;

        for(int i=0; i < m_NumTestsToRun; ++i)
        {
            PerformanceTestResult result = m_Results[i];
            result.reset();
        }
    }

    public void run()
    {
        // The first run() call is a fresh start, so the clocks and the stored results are reset
        // once; later calls keep counting from it, before and after the first pass is recorded.
        if(m_TestStartTime == 0)
        {
            m_TestStartTime = SystemClock.elapsedRealtime();
            reset();
            m_FPSCounter.restart();
        }

        long testTimeDuration = SystemClock.elapsedRealtime() - m_TestStartTime;

        // On timeout, the score is built from whatever passes were recorded so far, which may be
        // none.
        if(m_UseTestTimeMaxDuration && (testTimeDuration >= m_TestTimeMaxDuration))
        {
            m_TestDuration = testTimeDuration;
            stopPerformanceTest();
        }
        else
        {
            run_Impl();
        }
    }

    public void stopPerformanceTest()
    {
        // The flag is set inside the guard, so this path calls calculateFinalHeuristic at most
        // once and later run_Impl calls return early.
        if(!m_IsTestComplete)
        {
            float durationInSeconds = m_TestDuration / 1000.0f;
            Log.d(TAG, "GPU Test force stopped after " + durationInSeconds + " second(s)");

            m_IsTestComplete = true;
            calculateFinalHeuristic();
        }
    }

    public int getFinalHeuristic()
    {
        return m_FinalHeuristic;
    }

    public boolean getIsTestComplete()
    {
        return m_IsTestComplete;
    }
}
