/*
 * A velocity model holding its net, cataId, layer array and three numbers. The setters store
 * values and references as given.
 */
package cn.org.ralrivel.seis.eqim;

/**
 * Layered velocity model of an EqimLocation.
 */
public class Model {

	private String net;
	private String cataId;
	private Layer[] layer;
	/**
	 * layerNum is set separately from the layer array, and nothing here keeps it equal to
	 * layer.length.
	 */
	private int layerNum;
	private double crust;
	private double velpDivVels;

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public Layer[] getLayer() {
		return layer;
	}

	public void setLayer(Layer[] layer) {
		this.layer = layer;
	}

	public int getLayerNum() {
		return layerNum;
	}

	public void setLayerNum(int layerNum) {
		this.layerNum = layerNum;
	}

	public double getCrust() {
		return crust;
	}

	public void setCrust(double crust) {
		this.crust = crust;
	}

	public double getVelpDivVels() {
		return velpDivVels;
	}

	public void setVelpDivVels(double velpDivVels) {
		this.velpDivVels = velpDivVels;
	}
}
