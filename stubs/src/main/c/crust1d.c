/* Stand-in part shared by the native travel-time library stand-ins: flat-layered crust travel
 * times (see crust1d.h). */
#include <math.h>
#include <stdio.h>
#include "crust1d.h"

int crust_read(crust_t *m, const char *file)
{
	char line[512];
	FILE *f = fopen(file, "r");
	if (f == NULL)
		return -1;
	m->n = 0;
	while (fgets(line, sizeof line, f) != NULL && m->n < CRUST_MAXL) {
		double t, vp, vs;
		if (line[0] == '*' || line[0] == '#')
			continue;
		if (sscanf(line, "%lf %lf %lf", &t, &vp, &vs) == 3) {
			m->top[m->n] = t;
			m->v[0][m->n] = vp;
			m->v[1][m->n] = vs;
			m->n++;
		}
	}
	fclose(f);
	return m->n >= 2 ? 0 : -1;
}

/* thickness of layer i between depths a and b */
static double thick(const crust_t *m, int i, double a, double b)
{
	double lo = m->top[i], hi = i + 1 < m->n ? m->top[i + 1] : 1e9;
	if (a < lo)
		a = lo;
	if (b > hi)
		b = hi;
	return b > a ? b - a : 0;
}

double crust_vel(const crust_t *m, int ps, double z)
{
	int i = 0;
	while (i + 1 < m->n && z >= m->top[i + 1])
		i++;
	return m->v[ps][i];
}

/* legs h[i] with velocities v[i]: horizontal offset and time for ray parameter p */
static void ray(int n, const double *h, const double *v, double p, double *x, double *t)
{
	int i;
	*x = 0;
	*t = 0;
	for (i = 0; i < n; i++) {
		double c;
		if (h[i] <= 0)
			continue;
		c = sqrt(1 - p * p * v[i] * v[i]);
		*x += h[i] * p * v[i] / c;
		*t += h[i] / (v[i] * c);
	}
}

/* two-point ray through the legs: bisection on p */
static double shoot(int n, const double *h, const double *v, double x)
{
	double vmax = 0, lo = 0, hi, xx, t;
	int i, k;
	for (i = 0; i < n; i++)
		if (h[i] > 0 && v[i] > vmax)
			vmax = v[i];
	if (vmax == 0)
		return -1;
	hi = 1 / vmax;
	for (k = 0; k < 100; k++) {
		double p = 0.5 * (lo + hi);
		ray(n, h, v, p, &xx, &t);
		if (xx < x)
			lo = p;
		else
			hi = p;
	}
	ray(n, h, v, 0.5 * (lo + hi), &xx, &t);
	return t;
}

/* head wave along the top of layer k: t = p x + sum h sqrt(1/v^2 - p^2), p = 1/v[k] */
static double head(int n, const double *h, const double *v, double vk, double x)
{
	double p = 1 / vk, xmin = 0, t = p * x;
	int i;
	for (i = 0; i < n; i++) {
		if (h[i] <= 0)
			continue;
		if (v[i] >= vk)
			return -1;
		xmin += h[i] * p * v[i] / sqrt(1 - p * p * v[i] * v[i]);
		t += h[i] * sqrt(1 / (v[i] * v[i]) - p * p);
	}
	return x < xmin ? -1 : t;
}

double crust_tt(const crust_t *m, int ps, int kind, double x, double z)
{
	double h[3 * CRUST_MAXL], v[3 * CRUST_MAXL];
	int i, n = 0, k;
	if (kind == CRUST_DIRECT) {
		for (i = 0; i < m->n; i++) {
			h[n] = thick(m, i, 0, z);
			v[n++] = m->v[ps][i];
		}
		if (z <= 0)
			return x / m->v[ps][0];
		return shoot(n, h, v, x);
	}
	/* interface: top of the mantle, or of the last crustal layer */
	k = kind == CRUST_CONRAD ? m->n - 2 : m->n - 1;
	if (k < 1 || z >= m->top[k])
		return -1;
	for (i = 0; i < k; i++) {
		h[n] = thick(m, i, 0, m->top[k]);	/* station leg */
		v[n++] = m->v[ps][i];
		h[n] = thick(m, i, kind == CRUST_SPN ? 0 : z, m->top[k]);	/* source leg */
		v[n++] = m->v[ps][i];
		if (kind == CRUST_SPN) {	/* S up to the surface first */
			h[n] = thick(m, i, 0, z);
			v[n++] = m->v[1][i];
		}
	}
	if (kind == CRUST_REFL)
		return shoot(n, h, v, x);
	return head(n, h, v, m->v[kind == CRUST_SPN ? 0 : ps][k], x);
}

double crust_dist(double lat1, double lon1, double lat2, double lon2, double *azi)
{
	double d2r = M_PI / 180, a, c;
	double f1 = lat1 * d2r, f2 = lat2 * d2r, dl = (lon2 - lon1) * d2r;
	a = sin((f2 - f1) / 2) * sin((f2 - f1) / 2) + cos(f1) * cos(f2) * sin(dl / 2) * sin(dl / 2);
	c = 2 * atan2(sqrt(a), sqrt(1 - a));
	if (azi != NULL) {
		*azi = atan2(sin(dl) * cos(f2), cos(f1) * sin(f2) - sin(f1) * cos(f2) * cos(dl)) / d2r;
		if (*azi < 0)
			*azi += 360;
	}
	return c / d2r * 111.19;
}
