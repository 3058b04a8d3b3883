/* Stand-in part shared by the native travel-time library stand-ins (loc_3d_sb, traveltime): a
 * flat-layered crust over a mantle half-space, read from a text file, and the travel times of
 * its direct, head and reflected waves. */
#ifndef CRUST1D_H
#define CRUST1D_H

#define CRUST_MAXL 16

/* Layer i spans depths top[i]..top[i+1] (km); the last layer is the mantle. v[0] P, v[1] S (km/s). */
typedef struct {
	int n;
	double top[CRUST_MAXL];
	double v[2][CRUST_MAXL];
} crust_t;

/* Wave kinds: direct (Pg), head wave on the top of the last crustal layer (Pb), head wave on the
 * mantle (Pn), reflection at the mantle top (PmP), and sPn. */
enum { CRUST_DIRECT, CRUST_CONRAD, CRUST_MOHO, CRUST_REFL, CRUST_SPN };

/* Reads "top_km vp vs" lines ('*' or '#' start a comment); 0 ok, -1 error. */
int crust_read(crust_t *m, const char *file);

/* Travel time (s) of wave kind for ps (0 P, 1 S) from a source at depth z (km) to a surface
 * station x km away; -1 when the wave does not exist there. */
double crust_tt(const crust_t *m, int ps, int kind, double x, double z);

/* Velocity at depth z. */
double crust_vel(const crust_t *m, int ps, double z);

/* Epicentral distance (km) and azimuth from point 1 to point 2 (degrees), on a sphere. */
double crust_dist(double lat1, double lon1, double lat2, double lon2, double *azi);

#endif
