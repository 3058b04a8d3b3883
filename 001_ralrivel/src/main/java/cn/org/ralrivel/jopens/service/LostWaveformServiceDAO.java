/*
 * Stores and reads lost-waveform records through the JPA template of the Spring base class: save
 * merges a new entity built from its argument and returns the managed result, findByInterval runs
 * an aggregate query, and checkout flushes pending changes to the database.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LostWaveform;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.jpa.support.JpaDaoSupport;

public class LostWaveformServiceDAO extends JpaDaoSupport implements
    LostWaveformService {

  static Logger logger = Logger.getLogger(LostWaveformServiceDAO.class);

  public LostWaveform save(LostWaveform lostWaveform) {
    return super.getJpaTemplate().merge(
        new LostWaveform(lostWaveform));
  }

  public LostWaveform findById(long id) {
    return super.getJpaTemplate().find(LostWaveform.class, id);
  }

  /**
   * Sums the lost seconds of Z channels per station, grouped by the first
   * <code>mode.width()</code> characters of the start time.
   */
  public List findByInterval(Date start, Date end, Mode mode) {
    Map<String, Object> map = new HashMap<String, Object>();
    // Each result row holds the start-time prefix, the station and the summed seconds; both date
    // bounds are exclusive, and a width of 10 groups rows by the first ten characters of start.
    map.put("width", new Integer(mode.width()));
    map.put("start", start);
    map.put("end", end);

    return super
        .getJpaTemplate()
        .findByNamedParams(
            "select substring(e.start, 1, :width), e.sta, sum(e.second) from LostWaveform e "
                + "where e.start > :start and e.start < :end and e.chan like '%Z' "
                + "group by e.sta, substring(e.start,1,:width) order by substring(e.start,1,:width), e.sta",
            map);
  }

  public void checkout() {
    super.getJpaTemplate().flush();
  }

  public List findDelayByInterval(Date start, Date end, float minSecond){return null;}
}
