/* Stand-in for the outside native library traveltime (North-China model travel times): init_
 * reads a flat-layered 1-D model from ../lib/ding/model.txt under the working folder
 * (crust1d.c), and hwh_ answers Pg, PmP, Pn and Pb times for P and S in it. */
#include <stdio.h>
#include "crust1d.h"

static crust_t model;

int init_(int *mode)
{
	return crust_read(&model, "../lib/ding/model.txt");
}

/* rea/pea/hea: source longitude, latitude (deg), depth (km); rsa/psa/hsa: the station's. Each
 * output holds the P time at [0] and the S time at [1]; -1 where the wave does not exist. */
int hwh_(float *rea, float *pea, float *hea, float *rsa, float *psa, float *hsa, float *tp, float *tp11, float *tpn,
		float *tpstar)
{
	double x = crust_dist(*pea, *rea, *psa, *rsa, NULL);
	int ps;
	for (ps = 0; ps < 2; ps++) {
		tp[ps] = model.n < 2 ? -1 : (float) crust_tt(&model, ps, CRUST_DIRECT, x, *hea);
		tp11[ps] = model.n < 2 ? -1 : (float) crust_tt(&model, ps, CRUST_REFL, x, *hea);
		tpn[ps] = model.n < 2 ? -1 : (float) crust_tt(&model, ps, CRUST_MOHO, x, *hea);
		tpstar[ps] = model.n < 2 ? -1 : (float) crust_tt(&model, ps, CRUST_CONRAD, x, *hea);
	}
	return 0;
}
