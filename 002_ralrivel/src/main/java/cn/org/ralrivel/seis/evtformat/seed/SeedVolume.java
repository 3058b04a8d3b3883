/*
 * Loads seismic station metadata and miniSEED waveform records from a pluggable source into one
 * TimeSeries per channel, and writes the loaded series back out as a SEED volume. readEvtFile
 * first builds one channel entry per channel in the dataless metadata and fills in location,
 * calibration and poles/zeros response, dropping any channel whose metadata is incomplete. It then
 * streams records from the plugin, buffers consecutive records of one channel into Elements, and
 * hands each finished buffer to a thread pool, where getSamples sorts the records and stitches
 * them into one sample array. The plugin must be set, and setTimeSpan or setUniTime called, before
 * readEvtFile.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Blockette053;
import cn.org.ralrivel.jopens.entity.seed.Blockette058;
import cn.org.ralrivel.jopens.entity.seed.Blockette074;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.TimeSpan;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

import com.nr.Complex;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 功能与Mseed文件兼容的SEED FULL类型文件。
 *
 */
public class SeedVolume extends EvtData {
    private static final long serialVersionUID = 1L;

    /**
     * One decoded miniSEED record: start and end in epoch milliseconds, its sample count and a
     * copy of its integer samples; compareTo orders by start time so Collections.sort in
     * getSamples puts a channel's records in time order.
     */
    class Element implements Comparable<Element> {
        long start_ms;
        int len;
        int[] intDat;
        long end_ms;

        /**
         * Compares by the sign of the long difference rather than casting it to int, since a large
         * millisecond difference would overflow an int and flip the order.
         */
        public int compareTo(Element anotherElement) {
            long diff = this.start_ms - anotherElement.start_ms;
            if (diff > 0)
                return 1;
            if (diff < 0)
                return -1;
            return 0;
        }
    }

    /**
     * Pool task for one channel: call decodes the buffered records with getSamples and stores the
     * result on the given TimeSeries, which is how readEvtFile receives it; the Future returned by
     * submit is not kept.
     */
    class GetSamples implements Callable<TimeSeries> {
        TimeSeries ts;
        private String event_id;
        private ChannelLocator cl;
        private long start_ms;
        private double srate;
        private int nTotal;
        private Vector<Element> vec;

        public GetSamples(TimeSeries ts, String event_id, ChannelLocator cl,
                          long start_ms, double srate, int nTotal,
                          Vector<Element> vec) {
            this.ts = ts;
            this.event_id = event_id;
            this.cl = cl;
            this.start_ms = start_ms;
            this.srate = srate;
            this.nTotal = nTotal;
            this.vec = vec;
        }

        public TimeSeries call() {
            double[] dat = getSamples(event_id, cl, start_ms, srate, nTotal,
                    vec);
            ts.setSampData(dat);
            return ts;
        }
    }

    static Logger logger = Logger.getLogger(SeedVolume.class);
    /**
     * Replaced from the plugin on every readEvtFile and written out again by writeEvtFile.
     */
    private Dataless dataless = null;
    /**
     * When true, every channel's arrival time is the window start and its array length is forced
     * from the whole window duration.
     */
    private boolean uniTime = false;
    private Date beg = null;
    private Date end = null;
    /**
     * Set only by setTimeSpan; when false, beg and end are ignored and the window comes from
     * Blockette010.
     */
    private boolean bUseTimeSpan = false;
    /**
     * Transient, so not serialized; the copy constructor shares the same plugin instance with the
     * source object.
     */
    private transient SeedVolumePlugin seedVolumePlugin;

    public SeedVolume() {
        super();
        evtFormat = 7;
    }

    public SeedVolume(boolean uniTime) {
        super();
        evtFormat = 7;
        this.uniTime = uniTime;
    }

    public SeedVolume(SeedVolume sv) {
        // After super(sv), list holds the copied series; each one without samples is removed and
        // its locator recorded in noDataChannel, and setTimeSeries runs after the list changes.
        super(sv);
        this.dataless = sv.dataless;
        this.uniTime = sv.uniTime;
        this.beg = sv.beg;
        this.end = sv.end;
        this.bUseTimeSpan = sv.bUseTimeSpan;
        this.seedVolumePlugin = sv.seedVolumePlugin;
        ListIterator<TimeSeries> li = list.listIterator();
        this.noDataChannel.clear();
        while (li.hasNext()) {
            TimeSeries ts = li.next();
            if (ts.getSampData() == null) {
                li.remove();
                noDataChannel.add(ts.getChannelLocator());
            }
        }
        setTimeSeries();
    }

    /**
     * 重置数据源与时间段设置，以当前时刻为数据源起点、使用统一时间，
     * 保留无数据通道并重新读取。
     */
    public void initMetaData() {
        // Uses the field directly, so a plugin must already be set. The steps keep no-data
        // channels so they are zero-filled, drop any user window, point the source at the current
        // time, and reload with an empty file name.
        seedVolumePlugin.cleanUpSource();
        setCleanNodataChannel(false);
        cleanTimeSpan();
        getSeedVolumePlugin().setSource(new java.util.Date(), null);
        setUniTime(true);
        readEvtFile("");
    }

    /**
     * 设置用户指定的时间段信息.
     *
     * @param beg 起始时刻
     * @param end 终止时刻
     */
    public void setTimeSpan(Date beg, Date end) {
        // Only stores the window; it takes effect on the next readEvtFile. Both dates must be
        // non-null there, since getTime is called on each.
        this.beg = beg;
        this.end = end;
        bUseTimeSpan = true;
    }

    /**
     * 设置数据文件时间信息的处理方式.
     *
     * @param uniTime 是否使用同一时间.
     */
    public void setUniTime(boolean uniTime) {
        this.uniTime = uniTime;
    }

    /**
     * 清除用户设定的时间段信息.
     */
    public void cleanTimeSpan() {
        bUseTimeSpan = false;
        beg = null;
        end = null;
    }

    /**
     * 从插件读取元数据和波形数据，生成TimeSeries.
     * 支持用户自定义的时间段信息.
     *
     * @param fileName 文件名，仅用于文件类插件生成事件ID。
     */
    @Override
    public boolean readEvtFile(String fileName) {
        if (seedVolumePlugin instanceof SeedVolumeNativePlugin) {
            this.eventId = "file://" + (new File(fileName)).getAbsolutePath();
        } else if (seedVolumePlugin instanceof SeedVolumeXmlPlugin) {
            this.eventId = "file://" + (new File(fileName)).getAbsolutePath();
        } else if (seedVolumePlugin instanceof SeedVolumeSSSPlugin) {
            this.eventId = "SeedVolumeSSSPlugin";
        } else if (seedVolumePlugin instanceof SeedVolumeDatabasePlugin) {
            SeedVolumeDatabasePlugin plugin = (SeedVolumeDatabasePlugin) seedVolumePlugin;
            String event_id = plugin.getEventId();
            if (event_id != null) {
                this.eventId = event_id;
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                this.eventId = "JPA://" + sdf.format(plugin.getStartTime());
            }
        }

        // Start of the timing shown in the elapse-time log lines.
        long now_ms = (new java.util.Date()).getTime();
        int nchan = 0;
        // Progress is reset here, advanced as each channel is submitted, and set to 100 on every
        // exit after the waveform stage begins.
        donePercent.set(0);
        list.clear();
        // first read all the station info to list
        Iterator<TimeSeries> itr = null;
        RTOneChannelData ocd = null;
        /*
        * 异常处理，如果是错误文件，dataless为空
        */
        dataless = seedVolumePlugin.getDataless();
        // list has already been cleared, so a failed read leaves no channels behind.
        if (dataless == null)
            return false;

        // One entry per channel of every station; nchan counts them and later divides the progress
        // percentage.
        for (Station stn : dataless.getSeedConfig().getStation()) {
            Blockette050 b050 = stn.getBlockette050();
            // Iterate over Channel in a Station
            for (Channel chn : stn.getChannel()) {
                // First create an identifier for the this ChannelData object
                RTOneChannelData oneChannel = new RTOneChannelData();
                oneChannel.setStationSeqNumber(stn.getSeqNumber());
                oneChannel.setNetworkCode(b050.getNetworkCode());
                oneChannel.setStationCode(b050.getStation());
                oneChannel.setAuxId(chn.getBlockette052().getLocation());
                oneChannel.setChannelCode(chn.getBlockette052().getChannel());
                if (logger.isDebugEnabled()) {
                    logger.debug("PreProcess: " + oneChannel.getNetworkCode()
                            + "/" + oneChannel.getStationCode() + "/"
                            + oneChannel.getAuxId() + "/"
                            + oneChannel.getChannelCode());
                }
                list.add(oneChannel);
                nchan++;
            }
        }
        // setTimeSeries runs after each change to list, before channels are looked up with
        // getTimeSeries.
        setTimeSeries();

        //获得整体的各种时间信息

        long uniSTms;
        long uniEDms = -1;

        java.util.Date uniST;
        java.util.Date uniED;
        // The window is either the user's beg/end or the volume start and end times from
        // Blockette010; uniSTms and uniEDms feed the arrival times and array lengths below.
        if (bUseTimeSpan) {
            uniST = beg;
            uniED = end;

            uniSTms = uniST.getTime();
            uniEDms = uniED.getTime();
        } else {
            uniST = dataless.getVolumeIndex().getBlockette010().getStartTime();
            uniED = dataless.getVolumeIndex().getBlockette010().getEndTime();

            uniSTms = uniST.getTime();
            uniEDms = uniED.getTime();
        }

        // 用户指定时间时，需要先调整arrivedtime

        itr = list.iterator();
        while (itr.hasNext()) {
            ocd = (RTOneChannelData) itr.next();
            // 若不用第一笔时间做为统一时间，则调整所有的arrivedtime, 这个时候必须要找到所有通道的datapointer信息
            if (uniTime) {
                ocd.setArrivalTime(new java.util.Date(uniSTms));
            } else {
                // Without uniform time, each channel starts at its Blockette074 in the first time
                // span. A channel without one there starts at the window start.
                TimeSpan ts = dataless.getTimeSpan().get(0);
                Blockette074 b074 = ts.findBlockette074(ocd.getNetworkCode(),
                        ocd.getStationCode(), ocd.getAuxId(), ocd.getChannelCode());

                if (b074 != null) {
                    ocd.setArrivalTime(b074.getStartTime());
                } else {
                    ocd.setArrivalTime(new java.util.Date(uniSTms));
                }
            }

        }

        // Second pass fills in metadata; a channel is removed, with a warning, if its station,
        // channel, Blockette052, stage 0 response, Blockette058, stage 1 response or Blockette053
        // is missing.
        itr = list.iterator();
        while (itr.hasNext()) {
            ocd = (RTOneChannelData) itr.next();
            String chanId = ocd.getNetworkCode() + "/" + ocd.getStationCode()
                    + "/" + ocd.getAuxId() + "/" + ocd.getChannelCode();
            if (logger.isDebugEnabled()) {
                logger.debug("Process Station Info: " + chanId);
            }
            Station stn = dataless.findStation(ocd.getNetworkCode(),
                    ocd.getStationCode());
            if (stn == null) {
                logger.warn("station should not be null, check database for "
                        + chanId);
                logger.warn("Removed " + chanId);
                itr.remove();
                continue;
            }
            Blockette050 b050 = stn.getBlockette050();
            // Elevation is scaled by 1/1000, e.g. 1250 becomes 1.25.
            ocd.setStationLocation(new Location(b050.getLatitude(), b050
                    .getLongitude(), b050.getElevation() / 1000.));
            // Component count is the number of channels in the station, and the type string
            // follows it, e.g. 3 channels give "3C".
            int chn_size = stn.getChannel().size();
            ocd.setChannelComp(chn_size);
            ocd.setStationType(chn_size + "C");
            ocd.setCoordSys("");

            // Find the channel in its station, then read its response function
            Channel chn = stn.findChannel(ocd.getAuxId(), ocd.getChannelCode());
            if (chn == null) {
                logger.warn("Could not find channel: " + ocd.getChannelCode());
                itr.remove();
                continue;
            }
            Blockette052 b052 = chn.getBlockette052();
            if (b052 == null) {
                logger.warn("Channel should not be null, check database for "
                        + chanId);
                logger.warn("Removed " + chanId);
                itr.remove();
                continue;
            }
            Response rsp = chn.findResponse(0);
            if (rsp == null) {
                logger.warn("Response stage 0 should not be null, check database for "
                        + chanId);
                logger.warn("Removed " + chanId);
                itr.remove();
                continue;
            }
            Blockette058 b058 = rsp.getBlockette058();
            if (b058 == null) {
                logger.warn("Response stage 0 Blockette058 should not be null, check database for "
                        + chanId);
                logger.warn("Removed " + chanId);
                itr.remove();
                continue;
            }
            // Calibration period input is the Blockette058 frequency when positive, else 1.0; SH
            // or EH channels with a frequency below 1 always get 5.0, e.g. EHZ with 0.5 gives 5.0
            // and BHZ with 0 gives 1.0.
            double freq = 1.0;
            if (b058.getFreq() > 0.)
                freq = b058.getFreq();
            if ((ocd.getChannelCode().startsWith("SH") || ocd.getChannelCode()
                    .startsWith("EH"))
                    && b058.getFreq() < 1.) {
                freq = 5.0;
            }
            ocd.setCalper(freq);

            // Sensitivity is divided by one million, e.g. 2.0e9 becomes 2000.
            ocd.setCalibFactor(b058.getSensitivity() / 1e6);
            ocd.setHAng(b052.getAzimuth());
            ocd.setVAng(b052.getDip());
            // A missing instrument or description both end up as an empty string.
            String instrument = b052.getInstrument() == null ? "" : b052
                    .getInstrument().getDescription();
            if (instrument != null)
                ocd.setInstrumentType(instrument.trim());
            else
                ocd.setInstrumentType("");
            ocd.setOriginalType(1);
            ocd.setSampleRate(b052.getSampleRate());

            rsp = chn.findResponse(1);
            if (rsp == null) {
                logger.warn("Could not find Stage 1 rsp for: "
                        + chn.getStation().getBlockette050().getStation());
                logger.warn("Removed " + chanId);
                itr.remove();
                continue;
            }
            Blockette053 b053 = rsp.getBlockette053();
            if (b053 == null) {
                logger.warn("Response stage 1 Blockette053 should not be null, check database for "
                        + chanId);
                logger.warn("Removed " + chanId);
                itr.remove();
                continue;
            }
            // Read Blockette 53 - PolesGroup Analog Response
            double coef = 1.0;
            // Type 'B' gives poles and zeros in Hz; multiplying each by 2π converts them to rad/s,
            // while other types keep a factor of 1.
            if (b053.getTransferFunctionType() == 'B') // Hz, convert to rad/sec
                coef = 2. * Math.PI;
            int nz, np;
            Complex[] zero;
            Complex[] pole;
            nz = b053.getZeros().size();
            np = b053.getPoles().size();
            zero = new Complex[nz];
            pole = new Complex[np];

            for (int i = 0; i < zero.length; i++) {
                zero[i] = (new Complex(b053.getZeros().get(i).getRealPart(),
                        b053.getZeros().get(i).getImPart())).mul(coef);
            }
            for (int i = 0; i < pole.length; i++) {
                pole[i] = (new Complex(b053.getPoles().get(i).getRealPart(),
                        b053.getPoles().get(i).getImPart())).mul(coef);
            }
            ocd.setZero(zero);
            ocd.setPole(pole);
            // Converting np poles and nz zeros by coef scales the normalization by coef^(np-nz),
            // e.g. 2 poles, no zeros and type 'B' give A0 × (2π)² ≈ 39.48 × A0.
            ocd.setScaleFactor(b053.getNormalizationFactor()
                    * Math.pow(coef, pole.length - zero.length));

        }//MetaData ends
        setTimeSeries();

        long n_now_ms = (new java.util.Date()).getTime();
        // Without any channel whose metadata survived, no waveform is read.
        if (list.size() == 0) {
            logger.warn("no channel info found");
            return false;
        }
        logger.info("Total Channel :" + list.size() + ",Load station info elapse time: " + (n_now_ms - now_ms) + " ms.");
        now_ms = n_now_ms;

        double srate = 0;
        int ncount;
        int nTotal = -1;
        long start_ms;
        ChannelLocator cl, pre_cl;
        long ms;
        MiniSeedRecord msr = null;
        Element e;
        // Buffer for the current channel's records, with an initial capacity of 512 that grows by
        // 128.
        Vector<Element> bufVec = new Vector<Element>(512, 128);
        TimeSeries tSeries;
        logger.info("process waveform...");
        msr = seedVolumePlugin.getNextMiniSeedData();
        // With no records at all, the metadata-only channels stay in list; only the SSS plugin
        // treats that as success.
        if (msr == null) {
            logger.warn("Your open event do not have waveform data!");
            setTimeSeries();
            seedVolumePlugin.cleanUpSource();
            donePercent.set(100);
            if (seedVolumePlugin instanceof SeedVolumeSSSPlugin) {
                return true;
            }
            return false;
        }
        logger.info("find first station info have waveform.");
        // Skips leading records whose channel has no metadata entry until one matches.
        do {
            cl = new ChannelLocator(msr.getNetwork(), msr.getStation(),
                    msr.getLocID(), msr.getChannel());
            if (logger.isDebugEnabled()) {
                logger.debug("Process Wavform: " + msr);
            }
            if (getTimeSeries(cl) == null) {
                msr = seedVolumePlugin.getNextMiniSeedData();
            } else {
                break;
            }
        } while (msr != null);
        // Reached with an unmatched cl only when the stream ran out without any record matching a
        // channel.
        if (getTimeSeries(cl) == null) {
            setTimeSeries();
            seedVolumePlugin.cleanUpSource();
            logger.warn("All waveform could not found his Station info.");
            donePercent.set(100);
            return false;
        }
        // 各通道并行解码，最多使用4个线程
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        // The pool size is the processor count capped at 4, e.g. 8 CPUs give 4 threads and 2 give
        // 2.
        int ncpu = os.getAvailableProcessors();
        if (ncpu > 4)
            ncpu = 4;
        ExecutorService pool = Executors.newFixedThreadPool(ncpu);
        pre_cl = cl;
        tSeries = getTimeSeries(cl);
        srate = tSeries.getSampleRate();
        // On a rate mismatch, the record's rate overwrites the channel's, and that rate sizes the
        // array and positions samples.
        if (msr.getSampleRate() != srate) {
            logger.warn(cl + ": waveform sample rate(" + msr.getSampleRate()
                    + ") is not as same as sample rate in channel table("
                    + srate + ").");
            logger.warn(cl + ": force to use sample rate in waveform("
                    + msr.getSampleRate() + ").");
            tSeries.setSampleRate(msr.getSampleRate());
            srate = tSeries.getSampleRate(); // XXX 是否应该如此，还需讨论
        }
        // Sample index 0 corresponds to the channel's arrival time, which is the window start
        // under uniTime.
        start_ms = tSeries.getArrivalTime().getTime();
        logger.info(cl + "\trate= " + srate + "/startTime="
                + tSeries.getArrivalTime());
        // With a window the length is round(duration × rate / 1000), e.g. 600000 ms at 100 Hz
        // gives 60000; -1 tells getSamples to size the array from the last record.
        if (bUseTimeSpan) {
            nTotal = (int) Math.round((uniEDms - uniSTms) * srate / 1000.);
            if (nTotal < 0)
                nTotal = -1;
        } else {
            nTotal = -1;
        }

        // 使用统一时间时按整体时长强制分配内存
        if (uniTime && uniEDms != -1) {
            nTotal = (int) Math.round((uniEDms - uniSTms) * srate / 1000.);
        }
        ncount = 0;
        logger.info("now prepare for next channelLocator");
        // A do-while, so the first matched record fetched above is processed here too. Records are
        // grouped only while the same channel arrives consecutively.
        do {
            cl = new ChannelLocator(msr.getNetwork(), msr.getStation(),
                    msr.getLocID(), msr.getChannel());
            if (logger.isDebugEnabled()) {
                logger.debug("Process Wavform: " + msr);
            }
            if (getTimeSeries(cl) == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(msr + " could not found his Station info.");
                }
            } else {
                // A change of channel closes the previous buffer: it goes to the pool with the
                // previous channel's start, rate and length, and progress becomes ncount × 100 /
                // nchan, e.g. the third submit of 12 channels gives 2 × 100 / 12 = 16.
                if (!cl.equals(pre_cl)) {
                    GetSamples getSamples = new GetSamples(tSeries, eventId,
                            pre_cl, start_ms, srate, nTotal, bufVec);
                    pool.submit(getSamples);

                    donePercent.set(ncount++ * 100 / nchan);

                    // A fresh Vector is created so the submitted buffer is not touched again on
                    // this thread while a pool task reads it.
                    bufVec = new Vector<Element>(512, 128);
                    pre_cl = cl;
                    tSeries = getTimeSeries(cl);
                    srate = tSeries.getSampleRate();
                    if (msr.getSampleRate() != srate) {
                        logger.warn(cl + ": waveform sample rate("
                                + msr.getSampleRate()
                                + ") is not as same as sample rate in channel table("
                                + srate + ").");
                        logger.warn(cl + ": force to use sample rate in waveform("
                                + msr.getSampleRate() + ").");
                        tSeries.setSampleRate(msr.getSampleRate());
                        srate = tSeries.getSampleRate(); // XXX 是否应该如此，还需讨论
                    }
                    // SampleRate may change!!!
                    start_ms = tSeries.getArrivalTime().getTime();
                    if (bUseTimeSpan) {
                        nTotal = (int) Math.round((uniEDms - uniSTms) * srate
                                / 1000.);
                        if (nTotal < 0)
                            nTotal = -1;
                    } else {
                        nTotal = -1;
                    }
                    // 使用统一时间时按整体时长强制分配内存
                    if (uniTime && uniEDms != -1) {
                        nTotal = (int) Math.round((uniEDms - uniSTms) * srate
                                / 1000.);
                        if (nTotal < 0)
                            nTotal = -1;
                    }
                }
                // Record start is in seconds and is rounded to milliseconds; end_ms adds len ×
                // 1000 / rate, e.g. 412 samples at 100 Hz span 4120 ms. Records without data are
                // not buffered.
                ms = Math.round(msr.getStartTime() * 1000.);
                e = new Element();
                e.start_ms = ms;
                e.len = msr.getNumSamples();
                e.intDat = new int[e.len];
                if (msr.getData() != null) {
                    System.arraycopy(msr.getData(), 0, e.intDat, 0, e.len);
                    e.end_ms = ms + Math.round(e.len * 1000. / msr.getSampleRate());
                    bufVec.add(e);
                }
            }
        } while ((msr = seedVolumePlugin
                .getNextMiniSeedData()) != null);
        // The last channel's buffer is never closed by a channel change, so it is submitted here
        // after the stream ends.
        GetSamples getSamples = new GetSamples(tSeries, eventId, pre_cl,
                start_ms, srate, nTotal, bufVec);
        pool.submit(getSamples);

        pool.shutdown();
        // Spins until every task has finished, so each series has its samples set before the
        // no-data check below reads them.
        while (!pool.isTerminated()) {
            //Do nothing
        }
        n_now_ms = (new java.util.Date()).getTime();
        logger.info("DECODE MiniSeed elapse time: " + (n_now_ms - now_ms)
                + " ms.");
        now_ms = n_now_ms;

        // Check for no data-channels and remove them from the list or fill them with zeros
        ListIterator<TimeSeries> li = list.listIterator();
        StringBuilder sb = new StringBuilder();
        noDataChannel.clear();
        while (li.hasNext()) {
            TimeSeries ts = li.next();
            if (ts.getSampData() == null) {
                if (cleanNodataChannel) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Remove no data channel: "
                                + ts.getChannelLocator());
                    }
                    li.remove();
                } else {
                    srate = ts.getSampleRate();
                    nTotal = (int) Math.round((uniEDms - uniSTms) * srate / 1000.);
                    ts.setSampData(new double[nTotal]);
                }
                noDataChannel.add(ts.getChannelLocator());
                sb.append(ts.getChannelLocator() + " ");
            }
        }
        logger.warn("No data channels: " + sb.substring(0));

        // Every channel may have been removed as no-data, which counts as failure.
        if (list.size() == 0) {
            logger.warn("Your open event do not have any waveform data!");
            setTimeSeries();
            seedVolumePlugin.cleanUpSource();
            donePercent.set(100);
            return false;
        }
        setTimeSeries();
        seedVolumePlugin.cleanUpSource();
        donePercent.set(100);
        return true;
    }

    /**
     * Builds a channel's sample array starting at start_ms; gaps are left as zeros, since Java
     * zero-initializes new arrays, and overlaps are trimmed.
     */
    private static double[] getSamples(String event_id, ChannelLocator cl, long start_ms, double srate, int nTotal, Vector<Element> vec) {
        int cnt = 0;
        int i;
        double[] dat;
        long pre_end_ms;
        // Sorting first means lastElement below is the latest-starting record, and pre_end_ms only
        // moves forward.
        Collections.sort(vec);
        if (nTotal == -1) {
            // 长度未定时，以最后一个数据块的结束时刻为准
            Element E = vec.lastElement();
            // For example, start 0 ms, last record ending at 10000 ms and 100 Hz give 1000
            // samples.
            nTotal = (int) Math.round((E.end_ms - start_ms) * srate / 1000.);
        }
        dat = new double[nTotal];
        // pre_end_ms marks where the data copied so far ends, starting at the channel's start
        // time.
        pre_end_ms = start_ms;
        Element E = null;
        int firstIdx;
        int endIdx;
        Enumeration<Element> enu = vec.elements();
        while (enu.hasMoreElements()) {
            E = enu.nextElement();
            // 当前节点结束时刻小于有效数据开始时刻，则不取当前节点
            if (E.end_ms < pre_end_ms)
                continue;
            // 按gap的大小和方向，调整当前节点起始和结束
            firstIdx = 0;
            endIdx = E.len;

            // Gap in samples between this record's start and the end of the previous data, e.g. a
            // record starting 2000 ms late at 50 Hz gives 100, so cnt skips 100 zero slots.
            int ngaps = (int) Math.round((E.start_ms - pre_end_ms) * srate / 1000.);
            if (ngaps > 0) {
                // 正向：表示当前节点开始出现空缺，则不调整，整体取当前节点
                cnt += ngaps;
                if (logger.isDebugEnabled()) {
                    logger.info("Event ID is " + event_id + ", contain gaps : "
                            + cl + " at " + new java.util.Date(pre_end_ms)
                            + ",length=" + ngaps / srate + " seconds");
                }
                // A gap that runs past the array end stops the decoding and returns what has been
                // filled so far.
                if (cnt > dat.length) {
                    if (logger.isDebugEnabled()) {
                        logger.info("Event ID is " + event_id + ", contain big gaps ignore blocks after gaps: "
                                + cl);
                    }
                    return dat;
                }
            } else if (ngaps < 0) {
                // 负向时，表示当前节点开头部分时段，属于有效数据重复，校正当前节点开始数据点
                firstIdx = -ngaps;
                endIdx = E.len;
            }

            // Copying stops at the array end, so samples beyond the window are dropped.
            for (i = firstIdx; i < endIdx && cnt < dat.length; i++) {
                dat[cnt++] = (double) (E.intDat[i]);
            }
            // Sets the next slot to the last value, so a one-sample rounding gap holds the
            // previous sample instead of zero; a contiguous next record overwrites it.
            if (cnt < dat.length && cnt - 1 >= 0) {
                dat[cnt] = dat[cnt - 1];
            }
            pre_end_ms = E.end_ms;
        }
        return dat;
    }

    /**
     * 写出SEED FULL格式到文件.
     */
    @Override
    public boolean writeEvtFile(String fileName) {
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            // Sets every channel's data record length to 4096 on the shared dataless before
            // writing it; the change remains after the call.
            for (Station s : dataless.getSeedConfig().getStation()) {
                for (Channel c : s.getChannel()) {
                    c.getBlockette052().setDataRecordLength(4096);
                }
            }
            // The returned sequence number continues into the data records, so their numbering
            // follows the header records.
            int seq = dataless.writeSeedVolumeDataless(fos);

            int begSec = 0;
            // begSec 0 starts each channel at its first sample; the seconds written per channel
            // come from getMaxTRL().
            int cutSec = this.getMaxTRL();
            DecimalFormat fmt = new DecimalFormat("000000");

            short steimLevel = 2;
            short dframes = 63;
            // Steim level 2 with 63 data frames per record; one encoder is reused for every
            // channel, with start time, rate and codes reset each time.
            GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);
            int tcn = this.getTCN();

            // Encode every channel into Steim2 data records
            for (int chn = 0; chn < tcn; chn++) {
                TimeSeries TS = this.getTimeSeries(chn);
                cmsr.setStartTime(new TimeStamp(TS.getArrivalTime().getTime()
                        + begSec * 1000));
                // The encoder takes an integer rate, so the rate is rounded, e.g. 99.9 Hz gives
                // 100.
                cmsr.setSampleRate((int) Math.round(TS.getSampleRate()));
                cmsr.setStationInfo(TS.getNetworkCode(), TS.getStationCode(),
                        TS.getAuxId(), TS.getChannelCode());
                cmsr.setActivityFlag(0);
                double[] sdata = TS.getSampData();

                // Writes cutSec seconds per channel at the rounded rate. For example, 300 s at 100
                // Hz gives 30000 samples, capped at the samples a shorter channel holds.
                int begPnt = begSec * (int) Math.round(TS.getSampleRate());
                int[] buf = new int[Math.min(cutSec * (int) Math.round(TS.getSampleRate()), sdata.length - begPnt)];
                for (int j = 0; j < buf.length; j++)
                    buf[j] = (int)sdata[begPnt + j];
                // A short encode count is only logged, and the records produced are still written.
                int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);
                if (nSamps != buf.length)
                    logger.warn("Error in handle gaps data in addWaveForm()");
                Vector<byte[]> vec = cmsr.getComressFrame();
                Enumeration<byte[]> Enum = vec.elements();
                while (Enum.hasMoreElements()) {
                    byte[] msBytes = Enum.nextElement();
                    // The first 6 bytes of each record are replaced by a zero-padded sequence
                    // number, e.g. 37 becomes "000037", increasing by one per record.
                    System.arraycopy(fmt.format(seq++).getBytes(), 0, msBytes,
                            0, 6);
                    fos.write(msBytes);
                }

            }
            fos.close();
        } catch (IOException ioEx) {
            // Any IOException is logged and reported as false.
            logger.warn(ioEx.getMessage(), ioEx);
            return false;
        }
        return true;
    }

    public boolean readEvtFile(URL urlFile) {
        // The URL forms always throw UnsupportedOperationException; only the String overloads read
        // and write.
        throw new UnsupportedOperationException("Method readEvtFile() not yet implemented.");
    }

    public boolean writeEvtFile(URL urlFile) {
        throw new UnsupportedOperationException("Method writeEvtFile() not yet implemented.");
    }

    public SeedVolumePlugin getSeedVolumePlugin() {
        return seedVolumePlugin;
    }

    public void setSeedVolumePlugin(SeedVolumePlugin seedVolumePlugin) {
        // Must be called before readEvtFile, initMetaData or setChannelFilter, each of which uses
        // the plugin.
        this.seedVolumePlugin = seedVolumePlugin;
    }

    public Dataless getDataless() {
        return dataless;
    }

    public void setDataless(Dataless dataless) {
        this.dataless = dataless;
    }

    public void setChannelFilter(String[] netRe, String[] staRe,
                                 String[] locRe, String[] chaRe, Date[] awsBeg, Date[] awsEnd) {
        // Passes the arrays to the plugin unchanged, so the plugin must be set first.
        seedVolumePlugin.setChannelFilter(netRe, staRe, locRe, chaRe, awsBeg,
                awsEnd);
    }

    /**
     * 测试方法.
     *
     * @param args String[]
     */
    public static void main(String[] args) {

        // Builds the service from a Spring XML file, sets source "1" on a database plugin and
        // reads it with an empty file name, so the event id comes from the plugin.
        FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext(
                new String[]{"JOPENS-service-test.xml"});

        SeedVolumeService service = (SeedVolumeService) ctx
                .getBean("seedVolumeService");

        SeedVolumeDatabasePlugin plugin = new SeedVolumeDatabasePlugin();
        plugin.setSeedVolumeService(service);
        plugin.setSource("1", null);

        SeedVolume seedVolume = new SeedVolume();
        seedVolume.setSeedVolumePlugin(plugin);
        seedVolume.readEvtFile("");

        ctx.close();
    }
}
