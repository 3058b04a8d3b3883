/*
 * Computes the Euclidean distance between two points over their first dimension coordinates,
 * ignoring any later ones.
 */
package cn.org.ralrivel.linalg;

import org.apache.log4j.Logger;

public final class Distance {

  static Logger logger = Logger.getLogger(Distance.class);

  private Distance() {
  }

  public static double norm(double[] point1, double[] point2, int dimension) {
    double ret = 0.0;
    // A point shorter than dimension is logged and rejected before any indexing.
    if (point1.length < dimension || point2.length < dimension) {
      logger.warn("dim n exceed in distance.norm mothed!");
      // The caller is told through an exception.
      throw new IllegalArgumentException("dimension exceeds point length");
    }
    // For example, {0,0} and {3,4} with dimension 2 give sqrt(9 + 16) = 5.
    for (int ii = 0; ii < dimension; ii++) {
      ret = ret + (point1[ii] - point2[ii]) * (point1[ii] - point2[ii]);
    }
    ret = Math.sqrt(ret);
    return ret;
  }
}
