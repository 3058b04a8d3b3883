package cn.org.ralrivel.jopens.entity;

import java.util.ArrayList;
import java.util.Collection;
import javax.persistence.*;

/**
 * A magnitude of a catalog.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "Auto_flag", length = 1)
@DiscriminatorValue("null")
@Table(name = "Mag")
public class Mag extends LongIdEntity {

	/**
	 * Owning side of Catalog.mags; the Catalog_id column is written from this field.
	 */
	@ManyToOne
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;

	/**
	 * Joins on MagType's String id through the Mag_type column; with no cascade, that MagType row
	 * must already exist.
	 */
	@ManyToOne
	@JoinColumn(name = "Mag_type")
	private MagType magType;

	@Column(name = "Mag_val")
	private float magVal;

	/**
	 * A Float object, unlike the other numbers, so an unknown error can be null and is stored as
	 * NULL rather than 0.
	 */
	@Column(name = "Mag_error")
	private Float magError;

	@Column(name = "Mag_stn")
	private int magStn;

	@Column(name = "Mag_gap")
	private float magGap;

	/**
	 * Inverse side of StationMagnitude's mag field; cascade ALL saves and removes them together
	 * with this magnitude.
	 */
	@OneToMany(mappedBy = "mag", cascade = CascadeType.ALL)
	@OrderBy("id")
	private Collection<StationMagnitude> stationMagnitudes = new ArrayList<StationMagnitude>();

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public MagType getMagType() {
		return magType;
	}

	public void setMagType(MagType magType) {
		this.magType = magType;
	}

	public float getMagVal() {
		return magVal;
	}

	public void setMagVal(float magVal) {
		this.magVal = magVal;
	}

	public Float getMagError() {
		return magError;
	}

	public void setMagError(Float magError) {
		this.magError = magError;
	}

	public int getMagStn() {
		return magStn;
	}

	public void setMagStn(int magStn) {
		this.magStn = magStn;
	}

	public float getMagGap() {
		return magGap;
	}

	public void setMagGap(float magGap) {
		this.magGap = magGap;
	}

	public Collection<StationMagnitude> getStationMagnitudes() {
		return stationMagnitudes;
	}

	public void setStationMagnitudes(Collection<StationMagnitude> stationMagnitudes) {
		this.stationMagnitudes = stationMagnitudes;
	}
}
