/*
 * Splits a character stream into lines at every '\r' or '\n' and remembers which character ended
 * the last line, or 0 when the stream ended instead. A call to readLine is followed by
 * getTermintor to learn how that line ended.
 */
package cn.org.ralrivel.liss.port.edas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads lines ended by either '\r' or '\n' and tells which of the two ended the last one.
 */
public class BufferedReader0 {
    private final BufferedReader in;
    private char terminator = 0;

    public BufferedReader0(Reader in) {
        this.in = new BufferedReader(in);
    }

    /**
     * Returns null at the end of the stream when nothing was read.
     */
    public String readLine() throws IOException {
        StringBuffer buf = new StringBuffer();
        int c;
        // Each terminator ends a line on its own, so "a\r\nb" yields "a", then "", then "b".
        while ((c = in.read()) != -1) {
            if (c == '\r' || c == '\n') {
                terminator = (char) c;
                return buf.toString();
            }
            buf.append((char) c);
        }
        terminator = 0;
        // A last line with no terminator is still returned, with terminator 0; only an empty
        // remainder gives null.
        return buf.length() == 0 ? null : buf.toString();
    }

    public char getTermintor() {
        return terminator;
    }

    public void close() throws IOException {
        in.close();
    }
}
