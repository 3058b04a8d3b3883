/*
 * Accumulates one channel's samples together with their start time, calibration state and the
 * sample limit for the next record.
 */
package cn.org.ralrivel.liss.port;

import java.sql.Timestamp;

/**
 * Samples of one channel waiting to be packed into miniSEED by MiniSeedStreamEncoder.
 */
class Buffer {
    /** Room for the largest record limit plus the largest device frame. */
    int[] buf = new int[16384];
    /**
     * Number of valid samples at the start of buf.
     */
    int bufLen = 0;
    Timestamp startTime = new Timestamp(0);
    boolean calibrateFlag = false;
    int caliVal = 0;
    int nextMaxSamplesInMiniSeed = MiniSeedStreamEncoder.maxSamplesInMiniSeed;
}
