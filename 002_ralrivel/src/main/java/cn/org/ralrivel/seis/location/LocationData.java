/*
 * Holds the inputs shared by location algorithms: per-station phase vectors, station locations and
 * counts taken from an InputInfoForLoc, plus the SourceParam that receives the result.
 * setInputInfoForLoc must run before the lookup and weighting methods, because they index
 * stnPhases and stnLocations, which start as null. isolateStation uses phase weights to find a
 * station far from the others and sets all its weights to zero. initLocData is the hook that
 * subclasses use to rebuild derived state; both setInputInfoForLoc and isolateStation call it.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.Distance;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LocationData
{
		
		
		/**
		 * 
		 *定位所用的数据
		 **/
		
		 static Logger   logger = Logger.getLogger(LocationData.class);
        protected Vector<Phase>[]     stnPhases = null;
        // 每个台站上的震相的集合
        protected StnLocation[]       stnLocations = null;
        private int                   stnSum;
        private int                   locPhaSum;
        // 参加定位的震相总数
        private double                isolateLevel = 2;
        protected SourceParam         sourceParam = new SourceParam();
        protected InputInfoForLoc     inputInfoForLoc;

        public int getStnSum()
        {	return stnSum;	}

        public int getLocPhaSum()
        {	return locPhaSum;	}

        /**
         * Empty here; called after the input arrays are set or weights change, so overriding
         * subclasses can refresh their own state.
         */
        protected void initLocData()
        {   }

        public void setInputInfoForLoc(InputInfoForLoc inputInfoForLoc) {
            this.inputInfoForLoc = inputInfoForLoc;
            // initLocData runs last, so an override already sees the new counts and arrays.
            locPhaSum = inputInfoForLoc.getLocPhaSum();
            stnSum = inputInfoForLoc.getLocStnSum();
            stnPhases = inputInfoForLoc.getStnPhases();
            stnLocations = inputInfoForLoc.getStnLocations();
            initLocData();
        }

        public Vector<Phase>[] getStnPhases()
        {   return stnPhases;   }

        public StnLocation[] getStnLocations()
        {   return stnLocations;    }

        public StnLocation getStnLocation(int i)
        {   return stnLocations[i]; }

        public double getIsolateLevel()
        {   return isolateLevel;    }

        public SourceParam getSourceParam()
        {
            return sourceParam;
        }

        /**
         * Returns the first phase at station index stn whose name equals phaseName, skipping
         * phases with no name; null if none matches.
         */
        public Phase getPhase(int stn, String phaseName)
        {
            Enumeration<Phase> Enu = stnPhases[stn].elements();
            while(Enu.hasMoreElements())
            {
                Phase phase = Enu.nextElement();
                if(phase.getPhaseName() != null && phase.getPhaseName().equals(new String(phaseName))) {
                	return phase;
                }
            }
            return null;
        }

        public Vector<Phase> getStnPhases(int stn)
        {
            return stnPhases[stn];
        }

        /**
         * A station is valid only if at least one of its phases has a weight equal to 1; any other
         * weight does not count.
         */
        public boolean hasValidPhase(int stn)
        {
            boolean bValid = false;
            Enumeration<Phase> Enu = stnPhases[stn].elements();
            while (Enu.hasMoreElements())
            {
                Phase phase = Enu.nextElement();
                if(phase.getWeight() == 1)
                {   bValid = true;  break;  }
            }
            return bValid;
        }

        /**
         * Needs at least three stations, otherwise -1. Each valid station sums Distance.norm over
         * latitude/longitude to every valid station, and invalid stations keep a sum of 0. Example
         * with level 2: sums 10, 12, 30 give 30/2 = 15 > 12, so station 2 is isolated and its
         * weights become 0; sums 10, 12, 20 give 10 < 12, so the result is -1.
         */
        public int isolateStation()
        {
            if(stnLocations.length < 3)    return -1;
            double[] dst = new double[stnLocations.length];
            double[] a = new double[2];
            double[] b = new double[2];
            for(int i=0; i<dst.length; i++)
            {
                boolean valid = hasValidPhase(i);
                if (valid)
                {
                    a[0] = stnLocations[i].getLat();
                    a[1] = stnLocations[i].getLon();
                    for(int j=0; j<dst.length; j++)
                    {
                        valid = hasValidPhase(j);
                        if(valid)
                        {
                            b[0] = stnLocations[j].getLat();
                            b[1] = stnLocations[j].getLon();
                            dst[i] += Distance.norm(a, b, 2);
                        }
                    }
                }
            }
            int stn = 0;
            for(int i=0; i<dst.length; i++)
            {
                // The strict comparison keeps the lowest index among equal maxima.
                if(dst[stn] < dst[i])   stn = i;
            }
            dst[stn] /= isolateLevel;
            int stn1 = 0;
            for(int i=0; i<dst.length; i++)
            {
                if(dst[stn1] < dst[i])   stn1 = i;
            }
            if(stn == stn1)
            {
                logger.info(stnLocations[stn].getSta()
                        + " is isolate station, all phase of this station is weghted to 0");
                setWeightByStation(stn, 0);
                initLocData();  return stn;
            }
            return -1;
        }

        /**
         * Matches only the station code, across all station slots, so phases from two networks
         * with the same code are all changed.
         */
        public void setWeightByStation(String sta, int weight)
        {
            for(int i=0; i<stnPhases.length; i++)
            {
                Enumeration<Phase> Enu = stnPhases[i].elements();
                while (Enu.hasMoreElements())
                {
                    Phase phase = Enu.nextElement();
                    if(phase.getStationCode().equals(sta))
                        phase.setWeight(weight);
                }
            }
        }

        /**
         * Sets every phase at station index sta, whatever its current weight.
         */
        public void setWeightByStation(int sta, int weight)
        {
            Enumeration<Phase> Enu = stnPhases[sta].elements();
            while(Enu.hasMoreElements())
            {
                Phase phase = Enu.nextElement();
                phase.setWeight(weight);
            }
        }

        public void setIsolateLevel(double isolateLevel)
        {   this.isolateLevel = isolateLevel;   }

        public void setSourceParam(SourceParam sourceParam)
        {   this.sourceParam = sourceParam; }



}
