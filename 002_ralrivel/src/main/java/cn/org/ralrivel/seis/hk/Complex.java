package cn.org.ralrivel.seis.hk;

/**
 * Complex number with public, mutable real part x and imaginary part y. Helpers always return new
 * objects; c2r and r2c work on caller-supplied arrays.
 */
public class Complex {
	public double x;
	public double y;
    public static final Complex Zero = new Complex(0, 0);
    public static final Complex One = new Complex(1, 0);
    public static final Complex IMAGE = new Complex(0, 1);

	public Complex(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public Complex(){
		
	}
    static  Complex  cplus( Complex  a,  Complex  b)
    {		
            return new Complex(a.x + b.x,a.y + b.y);
    }

    static  Complex  cngtv( Complex  a)
    {
            return new Complex(-a.x,-a.y);
    }

    static  Complex  cinvs( Complex  a)
    {
            // 1/a = conj(a)/|a|^2. For example, a=(3,4) gives (0.12,-0.16). If a is zero, both
            // parts become non-finite.
            return dmltp(1.0/(a.x * a.x + a.y * a.y), conjg(a));
    }

    static  Complex  conjg( Complex  a)
    {
            return new Complex(a.x, -a.y);
    }

    static  Complex  dmltp(double a,  Complex  b)
    {
            return new Complex(b.x * a, b.y * a);
    }

	static Complex Csqrt(Complex a) {
		double r, t;
		Complex c = new Complex();

		r = Math.sqrt(ccabs(a));
		// atan2 lies in (-pi, pi], so half of it lies in (-pi/2, pi/2]. The root therefore has a
		// non-negative real part.
		t = 0.5 * Math.atan2(a.y, a.x);
		c.x = r * Math.cos(t);
		c.y = r * Math.sin(t);
		return c;
	}

	static Complex cmltp(Complex a, Complex b) {
		Complex c = new Complex();
		c.x = a.x * b.x - a.y * b.y;
		c.y = a.x * b.y + a.y * b.x;
		return c;
	}

	static Complex cmplx(double x, double y) {
	
		return new Complex(x, y);
	}

	/*
	 * Complex exponential: exp(w.x) * (cos(w.y) + i sin(w.y)).
	 */
	static Complex cphase(Complex w) {
		double r = Math.exp(w.x);
	
		return cmplx(r * Math.cos(w.y), r * Math.sin(w.y));
	}

	/*
	 * Modulus of a complex number.
	 */
	static double ccabs(Complex a) {
	
		return Math.sqrt(a.x * a.x + a.y * a.y);
	}

	/*
	 * c2r. Convert a complex series to a real one. Note memory space should be
	 * allocated before call this function.
	 */
	static void c2r(double[] r, Complex[] c) {
		// r must hold at least 2*c.length values, interleaved as real, imaginary.
		for (int i = 0; i < c.length; i++) {
			r[2 * i] = c[i].x;
			r[2 * i + 1] = c[i].y;
		}
	}

	/*
	 * r2c. Convert a real series to a complex one. Note memory space should be
	 * allocated before call this function.
	 */
	static void r2c(Complex[] c, double[] r) {
		// Fills r.length/2 entries with new objects; an odd trailing value is not used.
		for (int i = 0; i < r.length / 2; i++) {
			c[i] = new Complex(r[2 * i], r[2 * i + 1]);
		}
	}

}
