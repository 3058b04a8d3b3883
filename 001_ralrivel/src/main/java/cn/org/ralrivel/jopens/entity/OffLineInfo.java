/*
 * Stores the directory and the file name of an offline event's file as two columns; nothing here
 * joins them into one path, and EventInfo owns this row.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * Where the event file of an offline event lies.
 */
@Entity
public class OffLineInfo extends LongIdEntity {

	private String path;

	private String fileName;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
