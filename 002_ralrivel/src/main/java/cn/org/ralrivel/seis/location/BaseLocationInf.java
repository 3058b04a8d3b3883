/*
 * Declares the contract of a locator. The input, travel-time, magnitude, event and starting-source
 * setters are called before findSourceLoc, and the result getters then read what that search
 * produced.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;

/**
 * A locator: it is given the input (and the event, travel-time model and magnitude rules), then
 * findSourceLoc searches the source and the getters give the result.
 */
public interface BaseLocationInf {

    void setInputInfoForLoc(InputInfoForLoc inputInfoForLoc);

    void setComputedTravelTime(ComputedTravelTime computedTravelTime);

    void setMagnitudeInf(MagnitudeInf magnitudeInf);

    void setEvtData(EvtData evtData);

    void setTrySource(SourceParam trySource);

    boolean findSourceLoc();

    SourceParam getSourceParam();

    OutputInfoForLoc getOutputInfoForLoc();

    String getDetailLocationResult();
}
