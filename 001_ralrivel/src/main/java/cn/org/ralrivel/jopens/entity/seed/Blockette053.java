/*
 * Stores one poles and zeros response stage. encode packs the zeros and poles into two SeedBlob
 * children, and decode unpacks them again on every read. getZeros and getPoles therefore return
 * fresh lists, and changing a returned list changes nothing stored until it goes back through
 * setZeros or setPoles.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.*;

/**
 * Blockette 053, response poles and zeros. The zeros and poles are held in two blobs, four doubles
 * (real, imaginary and their errors) each.
 */
@Entity
public class Blockette053 extends LongIdEntity {

	/**
	 * When not set, the type defaults to 'A' and the normalization factor to 1.0.
	 */
	private char transferFunctionType = 'A';

	private double normalizationFactor = 1.0;

	private double normalizationFreq;

	@OneToOne(cascade = CascadeType.ALL)
	private SeedBlob zeroBlob = new SeedBlob();

	@OneToOne(cascade = CascadeType.ALL)
	private SeedBlob poleBlob = new SeedBlob();

	public char getTransferFunctionType() {
		return transferFunctionType;
	}

	public void setTransferFunctionType(char transferFunctionType) {
		this.transferFunctionType = transferFunctionType;
	}

	public double getNormalizationFactor() {
		return normalizationFactor;
	}

	public void setNormalizationFactor(double normalizationFactor) {
		this.normalizationFactor = normalizationFactor;
	}

	public double getNormalizationFreq() {
		return normalizationFreq;
	}

	public void setNormalizationFreq(double normalizationFreq) {
		this.normalizationFreq = normalizationFreq;
	}

	public SeedBlob getZeroBlob() {
		return zeroBlob;
	}

	public void setZeroBlob(SeedBlob zeroBlob) {
		this.zeroBlob = zeroBlob;
	}

	public SeedBlob getPoleBlob() {
		return poleBlob;
	}

	public void setPoleBlob(SeedBlob poleBlob) {
		this.poleBlob = poleBlob;
	}

	public List<ComplexError> getZeros() {
		return decode(zeroBlob);
	}

	/**
	 * Writes into the current zeroBlob instead of replacing it, so zeroBlob must not be null;
	 * setPoles needs poleBlob in the same way.
	 */
	public void setZeros(List<ComplexError> zeros) {
		zeroBlob.setData(encode(zeros));
	}

	public List<ComplexError> getPoles() {
		return decode(poleBlob);
	}

	public void setPoles(List<ComplexError> poles) {
		poleBlob.setData(encode(poles));
	}

	static List<ComplexError> decode(SeedBlob b) {
		List<ComplexError> l = new ArrayList<ComplexError>();
		if (b != null && b.getData() != null) {
			ByteBuffer bb = ByteBuffer.wrap(b.getData());
			// Each entry takes 32 bytes, four big-endian doubles. Trailing bytes fewer than 32 are
			// skipped, and a null blob or null data gives an empty list.
			while (bb.remaining() >= 32) {
				l.add(new ComplexError(bb.getDouble(), bb.getDouble(), bb.getDouble(), bb.getDouble()));
			}
		}
		return l;
	}

	static byte[] encode(List<ComplexError> l) {
		// Two entries give a 64-byte array, and an empty list gives an empty array rather than
		// null.
		ByteBuffer bb = ByteBuffer.allocate(32 * l.size());
		for (ComplexError c : l) {
			bb.putDouble(c.getRealPart()).putDouble(c.getImPart()).putDouble(c.getRealError()).putDouble(c.getImError());
		}
		return bb.array();
	}
}
