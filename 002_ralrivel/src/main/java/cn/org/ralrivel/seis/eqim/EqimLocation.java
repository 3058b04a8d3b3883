/*
 * Groups the Model, Network, Catalog and Phase array of one located event. The setters store the
 * references they are given, so getPhase returns the caller's own array.
 */
package cn.org.ralrivel.seis.eqim;

/**
 * Located event as the EQIM locator exchanges it (Castor mapping in mapping.xml).
 */
public class EqimLocation {

	private Model model;
	private Network network;
	private Catalog catalog;
	private Phase[] phase;

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public Phase[] getPhase() {
		return phase;
	}

	public void setPhase(Phase[] phase) {
		this.phase = phase;
	}
}
