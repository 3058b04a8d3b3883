/*
 * A null result means that one packet was lost, not that the input has ended; close releases the
 * underlying source.
 */
package cn.org.ralrivel.liss.port;

import java.io.IOException;

/**
 * A source of digitizer frames. Each call returns the frames of one device packet, one per
 * channel, or null when that packet was lost.
 */
public interface DataFrameInput {
    DataFrame[] readDataFrame() throws IOException;

    void close() throws IOException;
}
