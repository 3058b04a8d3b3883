package cn.org.ralrivel.jopens.wfpool;

import java.nio.ByteBuffer;

/**
 * Takes the miniSEED bytes an ArchiveWaveClient receives.
 */
public interface AwcCallBack {

	/**
	 * bb is in write mode, its position the count of bytes received and not yet taken; the
	 * handler takes what it wants and leaves the buffer in write mode (flip, get, compact).
	 */
	void handle(ByteBuffer bb);

	/**
	 * Called when the client quits.
	 */
	void cleanup();
}
