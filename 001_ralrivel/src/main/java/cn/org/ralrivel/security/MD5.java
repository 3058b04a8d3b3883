/*
 * Computes MD5 digests with a fresh MessageDigest per call, so an instance keeps no state.
 */
package cn.org.ralrivel.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 message digest.
 */
public class MD5 {

	public byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
