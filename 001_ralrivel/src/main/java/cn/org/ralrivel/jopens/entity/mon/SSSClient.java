/*
 * Stores one data server client that the monitor watches, as its login name and a label.
 */
package cn.org.ralrivel.jopens.entity.mon;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * A client of the data server watched by the monitor: its login name and label.
 */
@Entity
public class SSSClient extends LongIdEntity {

	private String client;

	private String label;

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
