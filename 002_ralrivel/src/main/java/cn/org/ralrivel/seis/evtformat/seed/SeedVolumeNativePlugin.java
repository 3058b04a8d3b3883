/*
 * Reads a full SEED file by passing it to the parent's setSource with no extra argument.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import java.io.File;

/**
 * 从SEED FULL文件读取元数据和波形
 */
public class SeedVolumeNativePlugin extends SeedVolumeXmlPlugin {

	public void setFile(File file) {
		setSource(file, null);
	}
}
