/* Stand-in for the outside native library loc_3d_sb (3-D travel times and locator of the
 * ChuanDian model): it reads the same control file and station file, but computes travel times in
 * the flat-layered 1-D model named on the control file's fv1d line (crust1d.c); the 3-D velocity
 * and topography files are not read. The locator is a grid search over the epicentre (and the
 * depth, when free) with the origin time taken from the mean residual; its error figures are the
 * rms residual, in seconds and as the distance the top layer's P wave runs in that time. */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "crust1d.h"

#define CTRL "../lib/chuandian/Loc_3D_sb.inp"
#define MAXSTA 2048
#define MAXPHA 4096

static const char *PHA[] = { "Pg", "Sg", "Pb", "Sb", "Pn", "Sn", "PmP", "SmS", "sPn" };
static int fl, bs, jw, tg;
static char fname[10][512];	/* fsta fpha fdis fvp fvs fv1d ftg foutDetail foutSummary foutBootstrap */
static int nsta;
static char sname[MAXSTA][32];
static double slat[MAXSTA], slon[MAXSTA], salt[MAXSTA];
static crust_t model;
/* event of the phase file */
static struct tm ebase;
static double elat0, elon0, edep0;
static int freedep, npha, pst[MAXPHA], pk[MAXPHA];
static double ptime[MAXPHA];

static void trim(char *s)
{
	size_t n = strlen(s);
	while (n > 0 && (s[n - 1] == '\n' || s[n - 1] == '\r' || s[n - 1] == ' '))
		s[--n] = 0;
}

int inputf_(void)
{
	char line[512];
	int n = 0;
	FILE *f = fopen(CTRL, "r");
	if (f == NULL)
		return -1;
	while (fgets(line, sizeof line, f) != NULL) {
		if (line[0] == '*')
			continue;
		trim(line);
		if (n == 0)
			sscanf(line, "%d %d %d %d", &fl, &bs, &jw, &tg);
		else if (n <= 10)
			strcpy(fname[n - 1], line);
		n++;
	}
	fclose(f);
	return 0;
}

int inputs_(void)
{
	int nt, i;
	char a[32], b[32], c[32];
	FILE *f = fopen(fname[0], "r");
	if (f == NULL || fscanf(f, "%d %d", &nsta, &nt) != 2) {
		if (f != NULL)
			fclose(f);
		nsta = 0;
		return -1;
	}
	for (i = 0; i < nsta && i < MAXSTA; i++)
		if (fscanf(f, "%31s %lf %lf %lf %31s %31s %31s", sname[i], &slat[i], &slon[i], &salt[i], a, b, c) != 7)
			break;
	nsta = i;
	fclose(f);
	return 0;
}

int read_model_(void)
{
	return crust_read(&model, fname[5]);
}

int inputtg_(void)
{
	return 0;
}

/* travel time of phase code kps (1..9, the order of PHA) from an event to station ns (1-based) */
static double tt(double lat, double lon, double dep, int kps, int ns, double *azi)
{
	double x;
	if (ns < 1 || ns > nsta || kps < 1 || kps > 9 || model.n < 2)
		return -1;
	x = crust_dist(lat, lon, slat[ns - 1], slon[ns - 1], azi);
	if (kps == 9)
		return crust_tt(&model, 0, CRUST_SPN, x, dep);
	return crust_tt(&model, (kps - 1) % 2, (kps - 1) / 2, x, dep);
}

/* elat colatitude (rad), elon (rad), edep (km); tt[0] the time (-1: none), dt = dT/dlat (s/deg),
 * dT/dlon (s/deg), dT/ddepth (s/km), dT/dorigin; ve the velocity at the source */
int gettt_(float *elat, float *elon, float *edep, int *kps, int *ns, int *nt, float *t, float *dt, int *kps0,
		float *ve)
{
	double lat = 90 - *elat * 180 / M_PI, lon = *elon * 180 / M_PI, z = *edep;
	double t0 = tt(lat, lon, z, *kps, *ns, NULL);
	double e = 0.01;
	t[0] = (float) t0;
	dt[0] = (float) ((tt(lat + e, lon, z, *kps, *ns, NULL) - t0) / e);
	dt[1] = (float) ((tt(lat, lon + e, z, *kps, *ns, NULL) - t0) / e);
	dt[2] = (float) ((tt(lat, lon, z + e, *kps, *ns, NULL) - t0) / e);
	dt[3] = 1;
	*ve = model.n > 0 ? (float) crust_vel(&model, (*kps - 1) % 2, z) : 0;
	return t0 < 0 ? -1 : 0;
}

/* phase file: the event line of Loc3dSB, then records "%4d%7.2f%3d" (station, seconds after the
 * minute of the event line, phase code), five a line */
int inpute_(int *neqs)
{
	char line[512];
	int y, mo, d, h, mi, nd, fix, one;
	double sec, x, elat, elon, edep, e1, e2, e3;
	FILE *f = fopen(fname[1], "r");
	npha = 0;
	if (f == NULL || fgets(line, sizeof line, f) == NULL) {
		if (f != NULL)
			fclose(f);
		return -1;
	}
	if (sscanf(line, "%d %d %d %d %d %lf %lf %lf %lf %lf %lf %lf,%lf %d %lf %lf %lf %d %d", &y, &mo, &d, &h, &mi,
			&sec, &x, &elat, &e1, &elon, &e2, &edep, &e3, &nd, &x, &x, &x, &fix, &one) < 19) {
		fclose(f);
		return -1;
	}
	memset(&ebase, 0, sizeof ebase);
	ebase.tm_year = y - 1900;
	ebase.tm_mon = mo - 1;
	ebase.tm_mday = d;
	ebase.tm_hour = h;
	ebase.tm_min = mi;
	elat0 = elat;
	elon0 = elon;
	edep0 = edep;
	freedep = fix;
	while (fgets(line, sizeof line, f) != NULL) {
		int k, len = (int) strlen(line);
		for (k = 0; k + 14 <= len && npha < MAXPHA; k += 14) {
			char rec[15];
			memcpy(rec, line + k, 14);
			rec[14] = 0;
			if (sscanf(rec, "%4d%7lf%3d", &pst[npha], &ptime[npha], &pk[npha]) == 3)
				npha++;
		}
	}
	fclose(f);
	return 0;
}

/* rms of the residuals for a trial hypocentre; *ot the origin time (s after the minute) */
static double misfit(double lat, double lon, double dep, double *ot)
{
	static double t[MAXPHA];
	double sum = 0, ss = 0, r;
	int i, n = 0;
	for (i = 0; i < npha; i++) {
		t[i] = tt(lat, lon, dep, pk[i], pst[i], NULL);
		if (t[i] < 0)
			continue;
		sum += ptime[i] - t[i];
		n++;
	}
	if (n == 0)
		return 1e30;
	*ot = sum / n;
	for (i = 0; i < npha; i++) {
		if (t[i] < 0)
			continue;
		r = ptime[i] - *ot - t[i];
		ss += r * r;
	}
	return sqrt(ss / n);
}

int loceqk_sb_(int *neqs)
{
	double lat = elat0, lon = elon0, dep = edep0, step = 1.0, dstep = 10, best, ot = 0;
	double olat, olon, odep, azi, x, t, r;
	int i, j, k, n = 0, nzero = 0;
	char out[64];
	FILE *f;
	time_t tb;
	struct tm o;
	if (npha == 0)
		return -1;
	best = misfit(lat, lon, dep, &ot);
	while (step > 0.0005) {
		int moved = 0;
		olat = lat;
		olon = lon;
		odep = dep;
		for (i = -1; i <= 1; i++)
			for (j = -1; j <= 1; j++)
				for (k = freedep ? -1 : 0; k <= (freedep ? 1 : 0); k++) {
					double tl = olat + i * step, tn = olon + j * step, td = odep + k * dstep, tot, m;
					if (td < 0)
						td = 0;
					m = misfit(tl, tn, td, &tot);
					if (m < best) {
						best = m;
						lat = tl;
						lon = tn;
						dep = td;
						moved = 1;
					}
				}
		if (!moved) {
			step /= 2;
			dstep /= 2;
		}
	}
	misfit(lat, lon, dep, &ot);
	sprintf(out, "res_L%dW%dG%d.out", fl, jw, tg);
	f = fopen(out, "w");
	if (f == NULL)
		return -1;
	o = ebase;
	tb = timegm(&o) + (time_t) floor(ot);
	gmtime_r(&tb, &o);
	for (i = 0; i < npha; i++)
		if (tt(lat, lon, dep, pk[i], pst[i], NULL) >= 0)
			n++;
	fprintf(f, " yyyy mm dd hh mi   sec      lat      lon   depth  mag nobs nzero   rms    eot    elat    elon   edep\n");
	fprintf(f, " %4d %2d %2d %2d %2d %6.3f %8.4f %9.4f %7.2f %4.1f %4d %5d %6.3f %6.3f %7.4f %7.4f %6.2f\n",
			o.tm_year + 1900, o.tm_mon + 1, o.tm_mday, o.tm_hour, o.tm_min, o.tm_sec + ot - floor(ot), lat, lon, dep, 0.0,
			n, nzero, best, best, best * model.v[0][0] / 111.19, best * model.v[0][0] / 111.19,
			freedep ? best * model.v[0][0] : 0.0);
	fprintf(f, "   no station        slat      slon  selev pha    delta    azi     tobs    res\n");
	for (i = 0; i < npha; i++) {
		t = tt(lat, lon, dep, pk[i], pst[i], &azi);
		if (t < 0)
			continue;
		x = crust_dist(lat, lon, slat[pst[i] - 1], slon[pst[i] - 1], NULL);
		r = ptime[i] - ot - t;
		fprintf(f, " %4d %-12s %8.4f %9.4f %6.0f %-4s %7.2f %6.1f %8.2f %6.2f\n", i + 1, sname[pst[i] - 1],
				slat[pst[i] - 1], slon[pst[i] - 1], salt[pst[i] - 1], PHA[pk[i] - 1], x, azi, ptime[i] - ot, r);
	}
	fclose(f);
	return 0;
}
