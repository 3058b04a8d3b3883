/*
 * A network's code, two names and station array, with the array stored by reference.
 */
package cn.org.ralrivel.seis.eqim;

/**
 * Network of an EqimLocation and its stations.
 */
public class Network {

	private String code;
	private String cname;
	private String sname;
	private Station[] station;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public Station[] getStation() {
		return station;
	}

	public void setStation(Station[] station) {
		this.station = station;
	}
}
