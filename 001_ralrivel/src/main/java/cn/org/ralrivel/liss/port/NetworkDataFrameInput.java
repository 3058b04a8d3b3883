/*
 * A network frame source: connect and prepareProcess must both succeed before readDataFrame is
 * called. Here close throws no checked exception.
 */
package cn.org.ralrivel.liss.port;

import java.io.IOException;

/**
 * A DataFrameInput reached over the network: connect, then prepareProcess (login, subscribe)
 * before the frames are read.
 */
public interface NetworkDataFrameInput extends DataFrameInput {
    boolean connect() throws IOException;

    boolean prepareProcess() throws IOException;

    String getHost();

    int getPort();

    void close();
}
