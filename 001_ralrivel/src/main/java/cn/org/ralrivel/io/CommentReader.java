/*
 * Returns the next line that is neither blank nor a comment, and null at the end of input.
 */
package cn.org.ralrivel.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Line reader that skips blank lines and comment lines (starting with '#').
 */
public class CommentReader extends BufferedReader {

	public CommentReader(Reader in) {
		super(in);
	}

	public String readLine() throws IOException {
		String line;
		do {
			line = super.readLine();
		} while (line != null && (line.trim().length() == 0 || line.trim().startsWith("#")));
		return line;
	}
}
