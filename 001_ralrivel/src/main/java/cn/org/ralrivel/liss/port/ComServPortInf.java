/*
 * Contract for digitizer ports that are opened, given a data type, channel descriptions and a
 * compression limit, and then polled for miniSEED records. The defaults make connect and
 * prepareProcess succeed at once, report no station codes and route closeComServPort to close.
 */
package cn.org.ralrivel.liss.port;

import java.io.IOException;

/**
 * A digitizer port that turns the device's frames into miniSEED records. The default methods are
 * the steps that only some devices need.
 */
public interface ComServPortInf {
    void openComServPort() throws IOException;

    void close();

    byte[] readMiniSeedFrame() throws IOException;

    void setDataType(int data_type);

    void setChannelDiscription(String[] chanDis);

    void setMaxCompressSamples(int maxSamples);

    /**
     * An opening failure is logged, not thrown, so a caller of open sees no error.
     */
    default void open() {
        try {
            openComServPort();
        } catch (IOException ex) {
            org.apache.log4j.Logger.getLogger(ComServPortInf.class).warn(ex.getMessage(), ex);
        }
    }

    default String[] getStationCode() {
        return null;
    }

    default boolean connect() throws IOException {
        return true;
    }

    default boolean prepareProcess() throws IOException {
        return true;
    }

    default void closeComServPort() throws IOException {
        close();
    }

    default void setSteimLevel(int level) {
    }
}
