/*
 * Plain data holders StressModule reaches through its implements clause: the per-beat record and
 * the frequency and time analysis results, whose unset fields stay 0.
 */
package health.modenapp.com.android.pocketcheckup.HeartRateModule.StressModule;

public interface StressStructs {
    public class RRValue {
        public long rr;
        /**
         * Running total of rr up to and including this beat, in ms; the spline uses it as the knot
         * position.
         */
        public long nAccRRmsec;

        public RRValue(long rr, long acc) {
            this.rr = rr;
            this.nAccRRmsec = acc;
        }
    }

    public class COMPLEX { public double real, imag; };

    public class stFreqResult {
        public long nArrSize;
        public double dbSumTP, dbSumVLF, dbSumLF, dbSumHF;
        public double dbLFNorm, dbHFNorm;
        public double dblnSumTP, dblnSumVLF, dblnSumLF, dblnSumHF;
        public double dbMSI;
        public double dblnMSI;
    }

    public class stTimeResult {
        public long nArrSize;
        public long nHRAvg;
        public double dbSDNN, dbRMSSD, dbSDSD, dbpNN50, dbSRD, dbApEn, dbSD1, dbSD2;
        public double dbHRVIndex, dbPSI;
        public int nModeHR, nModeCnt;
    }
}
