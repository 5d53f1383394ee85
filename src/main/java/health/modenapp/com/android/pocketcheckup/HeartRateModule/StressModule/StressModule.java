/*
 * Turns a stream of beat-to-beat RR intervals in ms into a 0–100 stress score from heart-rate
 * variability. getMeasureStress is called once per beat: it appends the beat with its running end
 * time and re-derives 1 Hz samples by linear interpolation, reporting progress toward 60 samples.
 * getStressResult then rebuilds the samples with a natural cubic spline over every stored beat,
 * fits an autoregressive model with memcof, evaluates its spectrum with evlmem and maps ln(LF/HF)
 * onto the score. The beat list, the samples, the progress and pm live in the single shared
 * instance, and reSet clears them between measurements.
 */
package health.modenapp.com.android.pocketcheckup.HeartRateModule.StressModule;

import java.util.ArrayList;

public class StressModule implements StressStructs{
    private static final int MEASURE_DATA_COUNT = 60;
    private static StressModule Instance = null;

    private long m_nResampleBeforeRRmsec;

    private ArrayList<Long> m_arrResampleData = new ArrayList<Long>();
    /**
     * Every received beat in arrival order with its RR and cumulative end time; only reSet removes
     * entries.
     */
    private ArrayList<RRValue> m_arrRcvData = new ArrayList<RRValue>();
    private float m_fProgress = 0.0f;

    //TimeAreaAnalize 파라미터 : stTimeResult
    //nArrSize : RR이 들어온 개수
    // nHRAvg : 평균 맥박
    // dbSDNN : 표준편차
    // dbRMSSD : 연속 RR 제곱근
    // dbSDSD : 연속 RR 차이의 표준편차
    // dbpNN50 : RR차가 50이 넘는 비율(%)
    // nModeHR : 가장 많은 RR의 광역을 HR로 변환
    // nModeCnt : 가장 많은 RR범위의 개수
    // dbHRVIndex : 전체 RR 범위처리 개수에서의 가장큰 모드 개수의 비율
    // dbPSI : 가장큰 RR비율의 역수
    // dbSRD : 급변맥박률
    // dbApEn : 불규칙성
    // dbSD1 : 측정된 RR에 대해 수직인 개별적인 점들의 변동정도
    // dbSD2 : 측정된 RR에 대해 평행인 연속적인 점들의 변동 정도

    //FreqAreaAnalize 파라미터  stFreqResult
    // nArrSize : 리샘플 데이터 개수
    // dbSumTP : VLF, LF, HF를 합친 것
    // dbSumVLF : VLF
    // dbSumLF : LF
    // dbSumHF : HF
    // dbLFNorm : LF/(TP-VLF)*100
    // dbHFNorm : HF/(TP-VLF)*100
    // dblnSumTP : ln(TP)
    // dblnSumVLF : ln(VLF)
    // dblnSumLF : ln(LF)
    // dblnSumHF : ln(HF)
    // dbMSI : LF/HF
    // dblnMSI : ln(MSI)


    private double pm = 0.0;

    private StressModule() {

    }

    public static StressModule getInstance() {
        if (Instance == null) {
            Instance = new StressModule();
        }

        return Instance;
    }

    public void reSet() {
        m_nResampleBeforeRRmsec = 0;
        m_arrResampleData.clear();
        m_arrRcvData.clear();
        m_fProgress = 0.0f;
    }

    /**
     * Mean RR in seconds, e.g. 750 and 850 ms give 0.8; with no beats the 0/0 division yields NaN.
     */
    public double getAvgRR() {
        double sum = 0;

        for(int idx=0; idx<m_arrRcvData.size(); idx++)
        {
            sum += m_arrRcvData.get(idx).rr;
        }

        return (sum/m_arrRcvData.size())/1000d;
    }

    public float getMeasureProgress() {
        return m_fProgress;
    }

    /**
     * Beats must arrive in order, since each cumulative time is the previous one plus rrMsec.
     * Progress is count·100/60, e.g. 45 resampled seconds give 75.0, and it tops out at 100
     * because ReSampling stops at 60 samples.
     */
    public float getMeasureStress(long rrMsec) {
        int size = m_arrRcvData.size();
        if(size > 0) {
            m_arrRcvData.add(new RRValue(rrMsec, m_arrRcvData.get(size-1).nAccRRmsec+rrMsec));
        }else{
            m_arrRcvData.add(new RRValue(rrMsec, rrMsec));
        }

        int count = ReSampling();

        m_fProgress = count * 100.0f / MEASURE_DATA_COUNT;

        return m_fProgress;
    }

    /**
     * The spline must run first because the spectral analysis reads the samples it writes; every
     * beat recorded so far is used, not just the first 60 seconds.
     */
    public float getStressResult() {
        CubicSpline();

        stFreqResult sFreqResult = ProcessFreqAreaAnalize();

        // ln(LF/HF), capped at 3, shifted by 3 and divided by 6 maps -3..3 onto 0..100: LF=2, HF=1
        // gives ln 2 = 0.693 and 100·3.693/6 = 61.6; equal powers give 50.
        float fM = (float) (sFreqResult.dblnMSI+3);

        return 100f * fM/6;
    }

    /**
     * Builds one RR sample per whole second of elapsed time by linearly interpolating heart rate
     * (60000/RR, bpm) between the beats around each second mark. x1,y1 hold the previous beat's
     * end time and rate, nMok the last second already sampled; beats with RR <= 0 are skipped.
     * Example: beats of 800 and 900 ms end at 800 and 1700 ms; 1000 ms lies 200 of 900 ms from 75
     * toward 66.67 bpm, giving 73.15 bpm, stored as 820 ms.
     */
    private int ReSampling() {
        int nResampleCnt = 0;

        int x1, x2;
        int nSize = m_arrRcvData.size();
        long sRcData1;

        double y1, y2;

        int nMok = 0;

        m_arrResampleData.clear();
        x1 = 0;
        x2 = 0;
        y1 = 0.0;
        for (int i = 0; i < nSize; i++) {
            sRcData1 = m_arrRcvData.get(i).rr;

            if(sRcData1 > 0){
                x2 += sRcData1;
                y2 =  60000.0/sRcData1 ;

                int s1 = (int)(x2 / 1000.0);
                if ((s1 - nMok) > 0) {
                    int nTMok = s1 - nMok;

                    // Reached only when the first positive beat already ends past a second mark;
                    // with no earlier beat the segment collapses and LinearInterpolation returns
                    // this beat's own rate.
                    if (x1 == 0) {
                        x1 = x2;
                        y1 = y2;
                    }

                    for(int j= 0; j<nTMok; j++){
                        int nStartSec = nMok + 1 + j;

                        double s3 = LinearInterpolation(x1, x2, y1, y2, nStartSec * 1000);
                        long s2 = (int)(60000/s3);


                        if(nResampleCnt >= MEASURE_DATA_COUNT){
                            break;
                        }
                        
                        m_arrResampleData.add(s2);
                        nResampleCnt++;
                    }

                    if(nResampleCnt >= MEASURE_DATA_COUNT){
                        return nResampleCnt;
                    }

                    x1 = x2;
                    y1 = y2;
                    nMok = s1;
                } else {
                    x1 = x2;
                    y1 = y2;
                }
            }
        }

        return nResampleCnt;
    }

    private double LinearInterpolation(int x1, int x2, double y1, double y2, int x) {
        double dbResult;

        if (x2 - x1 == 0) {
            dbResult = y1;
        } else {
            dbResult = y1 + (y2 - y1) * (x - x1) / (x2 - x1);
        }

        return dbResult;
    }

    /**
     * Fits a natural cubic spline to heart rate (60000/RR) at the beat end times and samples it at
     * each whole second as RR in ms. h holds knot spacings, which equal the later beat's RR; l, u
     * and z solve the tridiagonal system for c with c zero at both ends, then b and d follow by
     * back substitution. With a single beat n is 0 and the sample list stays empty.
     */
    private void CubicSpline() {
        int i;
        int n = m_arrRcvData.size() - 1;

        double dbTemp;
        double dbTemp1;
        double dbTemp2;

        //Y 값들 의 배열 60/R2
        double[] h = new double[n + 1];        //h0~h(n - 1)
        double[] alpha = new double[n + 1];

        for (i = 0; i <= n - 1; i++) {
            h[i] = m_arrRcvData.get(i + 1).nAccRRmsec - m_arrRcvData.get(i).nAccRRmsec;
        }

        for (i = 1; i <= n - 1; i++) {
            dbTemp = 60000.0 / m_arrRcvData.get(i - 1).rr;
            dbTemp1 = 60000.0 / m_arrRcvData.get(i).rr;

            alpha[i] = 3 * (60000.0 / m_arrRcvData.get(i + 1).rr - dbTemp1) / h[i] - 3 * (dbTemp1 - dbTemp) / h[i - 1];
        }

        double[] l = new double[n + 1];
        double[] u = new double[n + 1];
        double[] z = new double[n + 1];
        double[] c = new double[n + 1];
        double[] b = new double[n + 1];
        double[] d = new double[n + 1];

        l[0] = 1;
        u[0] = 0;
        z[0] = 0;

        for (i = 1; i <= n - 1; i++) {
            l[i] = 2 * (m_arrRcvData.get(i + 1).nAccRRmsec - m_arrRcvData.get(i - 1).nAccRRmsec) - h[i - 1] * u[i - 1];
            u[i] = h[i] / l[i];
            z[i] = (alpha[i] - h[i - 1] * z[i - 1]) / l[i];
        }

        l[n] = 1;
        z[n] = 0;
        c[n] = 0;


        for (i = n - 1; i >= 0; i--) {
            dbTemp1 = 60000.0 / m_arrRcvData.get(i).rr;
            dbTemp2 = 60000.0 / m_arrRcvData.get(i + 1).rr;

            c[i] = z[i] - u[i] * c[i + 1];
            b[i] = (dbTemp2 - dbTemp1) / h[i] - h[i] * (c[i + 1] + 2 * c[i]) / 3;
            d[i] = (c[i + 1] - c[i]) / (3 * h[i]);
        }


        int x_offset;
        double Sx, x_tmp, dx;

        m_arrResampleData.clear();
        for (i=0;i<=n-1;i++) {
            x_tmp = m_arrRcvData.get(i).nAccRRmsec;
            dx = (m_arrRcvData.get(i + 1).nAccRRmsec - m_arrRcvData.get(i).nAccRRmsec) * 1.0;

            // A first beat that ends after 1000 ms leaves the 1 s sample before the first knot; it
            // takes the first beat's RR, as in ReSampling. The stored beats stay as they are.
            if ( i == 0 && x_tmp > 1000.0 )
            {
                m_arrResampleData.add(m_arrRcvData.get(0).rr);
            }

            // Steps 1 ms at a time from knot i up to, not including, knot i+1, so a second mark on
            // a knot is sampled once. Example: knots at 800 and 1700 ms evaluate the piece at
            // offset 200 for 1000 ms, then jump to 2000 and stop.
            for (double k = 1.0; x_tmp < m_arrRcvData.get(i + 1).nAccRRmsec; k+=1.0) {
                x_offset = (int)(x_tmp - m_arrRcvData.get(i).nAccRRmsec);
                if ((int)x_tmp % 1000 == 0 ) {

                    dbTemp1 = 60000.0 / m_arrRcvData.get(i).rr;

                    // Cubic piece a + b·t + c·t² + d·t³ at offset t ms, with a the rate at knot i.
                    Sx = dbTemp1 + b[i] * x_offset + c[i] * x_offset * x_offset + d[i] * x_offset * x_offset * x_offset;
                    m_arrResampleData.add((long)(60000/Sx));
                    x_tmp+=999;
                }
                x_tmp+=1.0;
            }
        }
    }

    /**
     * Fits m autoregressive coefficients to n samples by Burg's method, writing them to cof and
     * the residual power to the field pm; it always returns 0. pm starts as the data's mean square
     * and shrinks by (1 - r²) per order; wk1 and wk2 hold forward and backward prediction errors
     * and wkm the previous order's coefficients. Needs n >= 2, as wk2[n-2] is written first.
     */
    private int memcof(double[] data, long n, long m, double[] cof ) {
        double p = 0, num, denom;

        double[] wk1 = new double[(int)(n)];
        double[] wk2 = new double[(int)(n)];
        double[] wkm = new double[(int)(m)];


        for (int j = 0; j < n; j++) {
            p += data[j] * data[j];
        }

        pm = p / n;

        wk1[0] = data[0];
        wk2[(int)(n-2)] = data[(int)(n-1)];

        for (int j=1;j<n-1;j++) {
            wk1[j]=data[j];
            wk2[j-1]=data[j];
        }

        for (int k = 0; k < m; k++) {
            num = denom = 0.0;

            for (int j = 0; j < n-k-1; j++) {
                num += (wk1[j] * wk2[j]);
                denom += (wk1[j] * wk1[j] + wk2[j] * wk2[j]);
            }

            // Reflection coefficient: twice the error cross product over their summed energy, so
            // its magnitude is at most 1.
            cof[k] = (2.0 * num) / denom;
            pm *= (1.0 - cof[k] * cof[k]);

            if (k != 0) {
                for (int i = 0; i < k; i++)
                    cof[i] = wkm[i] - cof[k] * wkm[k-i-1];
            }

            if (k != m-1) {
                for (int i = 0; i <= k; i++)
                    wkm[i] = cof[i];

                for (int j = 0; j < n-k-2; j++) {
                    wk1[j] -= wkm[k] * wk2[j];
                    wk2[j] = wk2[j+1] - wkm[k] * wk1[j+1];
                }
            }
        }

        return 0;
    }

    /**
     * Returns pm / |1 - Σ cof[j]·e^(i·(j+1)θ)|² with θ = 2πf and f in cycles per sample; (wr, wi)
     * is rotated by θ each step, so the powers need no further cos or sin calls.
     */
    private double evlmem( double f,double[]cof,long m,double pm ) {
        double theta = (Math.PI * f * 2.0d);

        double wpr = Math.cos(theta);
        double wpi = Math.sin(theta);
        double wr = 1.0;
        double wi = 0.0;
        double wt;
        double sumr=1.0;
        double sumi=0.0;

        for (int i=0;i < m;i++) {
            wt = wr;
            wr = wr * wpr - wi * wpi;

            sumr -= (cof[i] * wr);

            wi = wi * wpr + wt * wpi;
            sumi -= (cof[i] * wi);
        }

        return (pm/(sumr*sumr+sumi*sumi));
    }

    /**
     * Time-domain HRV statistics over the stored RR list: population SDNN, RMSSD and SDSD from
     * successive absolute differences, pNN50 as the percentage above 50 ms, mode figures from
     * 7.8125 ms RR bins, SRD, ApEn and SD1/SD2. Several results divide by nSize-1, so at least two
     * beats are needed.
     */
    private stTimeResult ProcessTimeAreaAnalize() {
        stTimeResult sTimeResult = new stTimeResult();

        int i, nTotBins;
        long sRcData, sRcData1;
        double dbHR;
        int nMaxRR = 0, nMinRR = 0, nRRInterval;
        int nSize;
        int nHRTemp;
        String strHRTemp, si;
        int st;

        nSize = m_arrRcvData.size();
        sTimeResult.nArrSize = nSize;

        double dbAvg;
        double dbAvgAvg;
        double dbSum = 0, dbSumSum = 0;
        int[] narrHR = new int[256*10];
        double dbTemp, dbSumdRRmsec = 0.0, dbSumSumdRRmsec = 0.0, dbdRRmsec;
        long nPnn50Cnt=0;
        double[] pRRIntervals = new double[nSize];

        for(i=0; i<nSize; i++) {
            dbTemp = m_arrRcvData.get(i).rr;
            pRRIntervals[i] = dbTemp;

            if(dbTemp > 0) {
                dbHR = 60000.0d / dbTemp;
            }else{
                dbHR = 0;
            }


            // 소수점 첫째 자리에서 반올림
            dbHR = dbHR *100/10;
            // Rate is now in tenths of bpm; the first decimal digit decides rounding up, e.g. RR
            // 810 ms gives 740.74, digit 7, index 741.
            strHRTemp = ""+dbHR;
            st = strHRTemp.indexOf(".");    //소수점이 몇번째에 위치해 있는지 체크
            si = strHRTemp.substring(st+1, st+2);
            if( 5<=Integer.parseInt(si) ) {
                nHRTemp = ((int)dbHR)+1;
            }
            else
            {
                nHRTemp = (int)dbHR;
            }
            if( 0<=nHRTemp && nHRTemp < 256*10 )
            {
                narrHR[nHRTemp] = narrHR[nHRTemp]+1;
            }
            dbSum += dbTemp;
            dbSumSum += dbTemp*dbTemp;

            if(i< nSize -1) {
                sRcData = m_arrRcvData.get(i).rr;
                sRcData1 = m_arrRcvData.get(i + 1).rr;

                dbdRRmsec = sRcData1;
                dbdRRmsec = Math.abs(sRcData - dbdRRmsec);
                if (dbdRRmsec > 50.0) {
                    nPnn50Cnt++;
                }

                dbSumdRRmsec += dbdRRmsec;
                dbSumSumdRRmsec += dbdRRmsec * dbdRRmsec;
            }

            if(nMaxRR < pRRIntervals[i])
            {
                nMaxRR = (int)pRRIntervals[i];	//RR_Samples중 가장큰값
            }
            if(nMinRR > pRRIntervals[i])
            {
                nMinRR = (int)pRRIntervals[i]; //RR_Samples중 가장작은값
            }
        }
        nRRInterval = nMaxRR - nMinRR;  //가장큰 RR값과 가장작은 RR값의 차

        nTotBins = (int)(nRRInterval / 7.8125);		//rrinterval 나누기 7.8125

        int nBinTemp;
        int[] pBinsCnt = new int[nTotBins+1];
        // 가장 큰 RR값과 가장 작은 RR값의 차를 7.8125로 나눈 값이 0 ~ pBinsCnt 배열의 최대값 범위에 들어가므로

        for( i=0; i<nSize; i++ )
        {
            sRcData1 = m_arrRcvData.get(i).rr;
            nBinTemp = (int)(sRcData1 - nMinRR);
            nBinTemp = (int)(nBinTemp/7.8125);

            //pBinsCnt 배열에 RR값의 개수 넣기
            pBinsCnt[nBinTemp] += 1;		//Hist
        }
        //여기서 모드비율 구하기
        long nModeMaxCnt = 0, nModeMaxHR = 0, nSumBinsCnt = 0;

        for( i=0; i<= nTotBins; i++ )
        {
            if( nModeMaxCnt < pBinsCnt[i] )		//nModeMaxCnt : 모드cnt가 pBinsCnt[i] 보다 작을경우
            {
                nModeMaxCnt = pBinsCnt[i];
                nModeMaxHR = i;
            }

            nSumBinsCnt += pBinsCnt[i];
        }

        //Max와 7.1825를 곱해서 나온값 + nMinRR == 모드값
        nModeMaxHR = (int)(60000.0/( nMinRR + nModeMaxHR*7.1825 ));
        dbAvg = dbSum/nSize;
        dbAvgAvg = dbAvg*dbAvg;
        dbTemp = Math.sqrt(dbSumSum/nSize - dbAvgAvg);

        sTimeResult.nHRAvg = (int)(60000.0/dbAvg);
        sTimeResult.dbSDNN = dbTemp;

        dbTemp = Math.sqrt( dbSumSumdRRmsec/(nSize-1) );
        sTimeResult.dbRMSSD = dbTemp;
        dbTemp = dbSumdRRmsec/(nSize - 1);
        dbTemp *= dbTemp;

        sTimeResult.dbSDSD = Math.sqrt( dbSumSumdRRmsec /(nSize-1) - dbTemp);
        sTimeResult.dbpNN50 = nPnn50Cnt*100.0/(nSize-1);

        sTimeResult.nModeCnt = (int)nModeMaxCnt;
        sTimeResult.nModeHR = (int)nModeMaxHR;

        if( nModeMaxCnt > 0 ) {
            // Beats per mode-bin beat: 60 beats with 15 in the fullest bin give 4.0, and PSI below
            // is then 800/4 = 200.
            sTimeResult.dbHRVIndex = (double) nSumBinsCnt / nModeMaxCnt;
        }
        //rr 분석 데이터 및 BPM 결과값
        if( sTimeResult.dbHRVIndex>0.0) {
            sTimeResult.dbPSI = 1.0 * 800 / sTimeResult.dbHRVIndex;
        }

        //SRD
        double dbSRDTemp15, dbSRDTemp55, dbSRDTemp;
        dbSRDTemp15 = dbSRDTemp55 = 0;
        // SRD compares the mean of sqrt(|ΔRR|·next RR) over the first fifth of successive
        // differences with that over the next four fifths. Example: 23 beats give 22 differences,
        // n15Cnt 4 and n55Cnt 20, so differences 0–3 and 4–19 are used and the last two are left
        // out.
        int n15Cnt = (nSize - 1) / 5;
        int n55Cnt = n15Cnt*5;

        for( i=0;i<nSize-1;i++)
        {
            sRcData = m_arrRcvData.get(i).rr;
            sRcData1 = m_arrRcvData.get(i+1).rr;

            if( i< n15Cnt)
            {
                dbSRDTemp = Math.abs(sRcData1-sRcData)*sRcData1;
                dbSRDTemp = Math.sqrt(dbSRDTemp);
                dbSRDTemp15 += dbSRDTemp;
            }
            else if( n15Cnt <= i && i < n55Cnt)
            {
                dbSRDTemp = Math.abs(sRcData1-sRcData)*sRcData1;
                dbSRDTemp = Math.sqrt(dbSRDTemp);
                dbSRDTemp55 += dbSRDTemp;
            }
        }
        dbSRDTemp55 = dbSRDTemp55/(4.0*n55Cnt/5.0);
        dbSRDTemp15 = dbSRDTemp15/(1.0*n55Cnt/5.0);	//nSize * 1/5
        if( dbSRDTemp15 > 0.0 )
        {
            sTimeResult.dbSRD = dbSRDTemp55/dbSRDTemp15;
        }

        dbTemp = sTimeResult.dbSDNN;
        double dbTemp1 = sTimeResult.dbSDSD;
        sTimeResult.dbApEn = ApEn(pRRIntervals, 2, 0.2, nSize, dbTemp1);	//AproxEntr 분석 2~3, 0.1~0.25, RR_Val[], Seq_Length
        sTimeResult.dbSD1 = Math.sqrt(dbTemp1 * dbTemp1 / 2);
        double dbSD2 = 2.0 * dbTemp * dbTemp - dbTemp1 * dbTemp1 / 2.0;
        dbSD2 = Math.sqrt(dbSD2);
        sTimeResult.dbSD2=dbSD2;

        return sTimeResult;
    }

    /**
     * Spectral part of the score: converts the samples back to bpm, fits an AR model and sums its
     * density over the first half of the frequency grid into bands. pm is zeroed, then set by
     * memcof before evlmem reads it, so these calls must keep this order.
     */
    private stFreqResult ProcessFreqAreaAnalize() {
        stFreqResult sFreqResult = new stFreqResult();
        int nResampleSize = m_arrResampleData.size();

        sFreqResult.nArrSize = nResampleSize;

        double[] real = new double[nResampleSize];
        double[] imag = new double[nResampleSize];

        for(int i=0; i<nResampleSize; i++)
        {
            long d = m_arrResampleData.get(i);
            real[i] = 60000.0/d;

            imag[i] = 0;
        }

        ///////////////////////////////////////////////////////////////
        double[] pPSD = new double[nResampleSize];
        double dbResampleInterval = 1d;

        double dbParamFreq = 0.015f*dbResampleInterval;
        double dbAvrgRR = getAvgRR();

        // AR order from mean RR and beat count: mean RR 0.8 s gives 1/(2·0.8·0.015) = 41.67, and
        // 75 beats subtract sqrt(75) = 8.66, so the order is 33.
        int nArOrder = (int)((1/2.0/(dbAvrgRR*dbParamFreq))-Math.sqrt(m_arrRcvData.size()));

        double[] d = new double[nArOrder];

        pm = 0.0;
        memcof(real,nResampleSize,nArOrder,d );

        for( int k = 0; k < nResampleSize;++k )
            pPSD[k] = evlmem(0.5*k/(nResampleSize/2),d,nArOrder,pm );


        ///////////////////////////////////////////////////////////////
        int nHalfLength = nResampleSize/2;
        double dbSumTP=0, dbSumVLF=0, dbSumLF=0, dbSumHF=0;
        double dbTemp, dbFreq;
        double dbLFNorm, dbHFNorm;

        for(int i=0; i<nHalfLength; i++)
        {
            dbTemp = pPSD[i];
            dbFreq = (0.5*i)/nHalfLength;

            //////////////////////////////////////////////////
            //High Freq 이거나 Ultra low Freq 인 경우 분석 제외
            if( (dbFreq >= 0.4) || (dbFreq <= 0.0033) )
            {
                continue;
            }

            // Every bin strictly inside 0.0033–0.4 Hz adds to TP, but the band bounds are open, so
            // a bin exactly on 0.04 or 0.15 Hz, like bin 9 of 60 samples, adds to TP only.
            dbSumTP += dbTemp;

            if( dbFreq > 0.0033 && dbFreq < 0.04 )
            {
                dbSumVLF += dbTemp;
            }
            else if( dbFreq > 0.04 && dbFreq < 0.15 )
            {
                dbSumLF += dbTemp;
            }
            else if( dbFreq > 0.15 && dbFreq < 0.4 )
            {
                dbSumHF += dbTemp;
            }
        }

        dbLFNorm = 100.0*dbSumLF/(dbSumTP-dbSumVLF);
        dbHFNorm = 100.0*dbSumHF/(dbSumTP-dbSumVLF);

        sFreqResult.dbSumTP = dbSumTP;	//전체의 Frequency
        sFreqResult.dbSumVLF = dbSumVLF;
        sFreqResult.dbSumLF = dbSumLF;
        sFreqResult.dbSumHF = dbSumHF;

        sFreqResult.dbLFNorm = dbLFNorm;   //무의식적으로 조절되는 신경활동. 즉 교감신경
        sFreqResult.dbHFNorm = dbHFNorm; //의식적으로 조절된 신경활동.	즉 부교감신경
        sFreqResult.dblnSumTP = Math.log(dbSumTP);
        sFreqResult.dblnSumVLF = Math.log(dbSumVLF); //자율신경의 장기적 조절을 반영
        sFreqResult.dblnSumLF = Math.log(dbSumLF); //무의식적으로 조절되는 신경활동. 즉 교감신경
        sFreqResult.dblnSumHF = Math.log(dbSumHF); //의식적으로 조절된 신경활동.	즉 부교감신경

        // With HF zero and LF positive the ratio is infinite and its log is clamped to 3, the top
        // score.
        double dbMSI = dbSumLF/dbSumHF;
        sFreqResult.dbMSI = dbMSI;
        sFreqResult.dblnMSI = Math.log(dbMSI);
        if ( sFreqResult.dblnMSI > 3.0)
            sFreqResult.dblnMSI = 3.0;

        return sFreqResult;
    }

    /**
     * Approximate entropy with template length m and tolerance r·std. For each template i it
     * counts templates j matching on all m points within the tolerance (Cm) and, of those, the
     * ones also matching at point m (Cm1), adding ln(Cm/Cm1); the self-match j = i keeps both
     * counts at least 1. The sum is divided by N-m, the number of templates.
     */
    private double ApEn(double data[], int m, double r, int N, double std) {
        double sum = 0.0, temp;
        int i, j, k;
        boolean state;

        double err = std * r;

        int Cm, Cm1;

        for (i = 0; i < N - (m + 1) + 1; ++i) {
            Cm = Cm1 = 0;

            for (j = 0; j < N - (m + 1) + 1; ++j) {
                state = true;
                for (k = 0; k < m; ++k) {
                    temp = Math.abs(data[i + k] - data[j + k]);

                    if (temp > err) {
                        state = false;
                        break;
                    }
                }
                if (state)
                    ++Cm;

                // After an unbroken loop k equals m, so this tests the (m+1)-th points.
                if (state) {
                    if (Math.abs(data[i + k] - data[j + k]) <= err)
                        ++Cm1; // m+1
                }
            }

            if (Cm > 0 && Cm1 > 0)
                sum += Math.log((double) Cm / Cm1);
        }

        return sum / (N - m);
    }
}
