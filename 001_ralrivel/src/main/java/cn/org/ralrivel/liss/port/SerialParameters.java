/*
 * Mutable holder of serial line settings, whose numeric values are javax.comm SerialPort
 * constants. The defaults are 9600 baud, 8 data bits, 1 stop bit, no parity and no flow control in
 * either direction.
 */
package cn.org.ralrivel.liss.port;

import javax.comm.SerialPort;

/**
 * Line settings of a serial port, 8N1 without flow control unless set.
 */
public class SerialParameters {
    private String portName = "";
    private int baudRate = 9600;
    /**
     * Flow control has getters only, so both directions always stay FLOWCONTROL_NONE.
     */
    private int flowControlIn = SerialPort.FLOWCONTROL_NONE;
    private int flowControlOut = SerialPort.FLOWCONTROL_NONE;
    /**
     * Data bits, stop bits and parity hold SerialPort constant codes, so setters should be given
     * those constants rather than raw counts.
     */
    private int databits = SerialPort.DATABITS_8;
    private int stopbits = SerialPort.STOPBITS_1;
    private int parity = SerialPort.PARITY_NONE;

    public SerialParameters() {
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getFlowControlIn() {
        return flowControlIn;
    }


    public int getFlowControlOut() {
        return flowControlOut;
    }


    public int getDatabits() {
        return databits;
    }

    public void setDatabits(int databits) {
        this.databits = databits;
    }

    public int getStopbits() {
        return stopbits;
    }

    public void setStopbits(int stopbits) {
        this.stopbits = stopbits;
    }

    public int getParity() {
        return parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }
}
