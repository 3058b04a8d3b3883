/*
 * Holds no data and has only an empty constructor.
 */
package cn.org.ralrivel.seis.hk;

/**
 * One of the reflection/transmission matrices that DMatrix holds; created empty.
 */
public class Matrix {

	public Matrix() {
	}
}
