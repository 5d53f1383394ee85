package health.modenapp.com.android.pocketcheckup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import health.modenapp.com.android.pocketcheckup.HeartRateModule.HRRevision;
import health.modenapp.com.android.pocketcheckup.HeartRateModule.StressModule.StressModule;

import org.junit.Test;

/**
 * Plain JUnit tests of the RR-interval filter HRRevision and of the StressModule singleton.
 * Because StressModule is shared through getInstance, each test calls reSet before feeding
 * intervals. The stressOf helper builds a sinusoidal run of beat intervals and reads the score
 * once progress reaches 100.
 */
public class HRRevisionAndStressTest {

    @Test
    public void revisionPassesTheFirstTenAndInBandIntervalsAndReplacesOutliers() {
        HRRevision revision = new HRRevision();
        revision.reset();
        // Right after reset, a single 400 ms interval passes through unchanged.
        assertEquals(400, revision.revision(400));

        revision.reset();
        for (int i = 0; i < 10; i++)
            assertEquals(800, revision.revision(800));
        assertEquals(810, revision.revision(810));
        // After a run of 800s and an 810, a 400 is treated as an outlier; the test expects a
        // replacement strictly between 400 and 810.
        long replaced = revision.revision(400);
        assertTrue("replaced by " + replaced, replaced > 400 && replaced < 810);
    }

    /** Feeds RR intervals of 800 ms swinging by 60 ms at hz until the progress is full. */
    static float stressOf(double hz) {
        StressModule stress = StressModule.getInstance();
        stress.reSet();
        double t = 0;
        while (stress.getMeasureProgress() < 100) {
            // t sums the intervals in ms, so the swing is sampled at beat times; at 0.1 Hz one
            // full swing takes 10 s, roughly twelve beats of 800 ms.
            long rr = Math.round(800 + 60 * Math.sin(2 * Math.PI * hz * t / 1000.0));
            t += rr;
            stress.getMeasureStress(rr);
        }
        return stress.getStressResult();
    }

    @Test
    public void progressCountsResampledSecondsUpToSixty() {
        StressModule stress = StressModule.getInstance();
        stress.reSet();
        for (int i = 0; i < 30; i++)
            stress.getMeasureStress(1000);
        // Thirty intervals of 1000 ms are 30 s, which is 50 of the 60 s that make progress 100.
        assertEquals(50f, stress.getMeasureProgress(), 0.001f);
        // An interval of 0 leaves the value at 50 as well.
        assertEquals(50f, stress.getMeasureStress(0), 0.001f);
        for (int i = 0; i < 31; i++)
            stress.getMeasureStress(1000);
        assertEquals(100f, stress.getMeasureProgress(), 0.001f);
    }

    @Test
    public void slowSwingsScoreHighStressAndBreathingSwingsLow() {
        // A 0.1 Hz swing is expected to score above 50, and a 0.25 Hz swing, which matches
        // breathing at 15 a minute, to score below 50.
        assertTrue(stressOf(0.1) > 50);
        assertTrue(stressOf(0.25) < 50);
    }

    @Test
    public void aFirstBeatOverOneSecondLeavesTheStoredBeatsAsTheyWere() {
        StressModule stress = StressModule.getInstance();
        stress.reSet();
        stress.getMeasureStress(1200);
        for (int beat = 0; stress.getMeasureProgress() < 100; beat++)
            stress.getMeasureStress(800 + 60 * (beat % 4));
        double average = stress.getAvgRR();
        float score = stress.getStressResult();
        // Each result is read twice and must not change, so reading the results leaves the stored
        // beats as they are after a 1200 ms first beat.
        assertEquals(average, stress.getAvgRR(), 1e-9);
        assertEquals(score, stress.getStressResult(), 0.001f);
    }
}
