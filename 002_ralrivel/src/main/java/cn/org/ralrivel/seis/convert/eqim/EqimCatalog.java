/*
 * Converts a jopens Catalog into the Catalog child of the EQIM message, with one XML attribute per
 * scalar field plus Additional, Mags and PlaceName child elements. The Catalog-based constructor
 * copies most values directly but derives three of them. The auto flag is cut from the event id,
 * the origin time is split into whole seconds plus a fraction, and the felt flag comes from the
 * location text. Additional, mags and placeName are not set by that constructor, so they stay null
 * and are left out of the XML unless set afterwards.
 */
package cn.org.ralrivel.seis.convert.eqim;

import cn.org.ralrivel.jopens.entity.Catalog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class EqimCatalog implements Serializable {

    private static final long serialVersionUID = 1L;

    /*地震唯一名 ”UGEB.20080818173400.A1111”*/
    private String cata_id;

    /*网络代码 1,UGEB*/
    private String net_code;

    /*自动标志（自动错报7，自动小地 2，正式编报 1，人工小地震S，强震 末尾字符串MA）,0,A,7A*/
    private String auto_flag;

    /*操作人*/
    private String operator;

    /*地震类型 1SLWD*/
    private String eq_type;

    /*地震发震时刻（不含毫秒）*/
    private Date o_time;

    /*发震时刻的毫秒数乘以10*/
    private Integer o_time_frac;

    /*震中纬度*/
    private Float epi_lat;

    /*震中经度 99.1234*/
    private Float epi_lon;

    /*震源深度 10.0*/
    private Float epi_depth;

    /*深度固定标志*/
    private Integer depfix_flag;

    /*震级 1.5*/
    private Float m;

    /*震级类型 ML*/
    private String m_source;

    /*水平方向误差(km)*/
    private Float erh;

    /*垂直方向误差(km)*/
    private Float erz;

    /*定位质量参数*/
    private String qloc;

    /*是否有感 true*/
    private Boolean aware;

    /*省台发的地名 广东河源市东源县骆湖镇*/
    private String location_cname;

    /*子节点*/
    private EqimAdditional additional;

    /*子节点*/
    private List<EqimMag> mags;

    /*子节点*/
    private EqimPlaceName placeName;

    /**
     * The source must have a non-null id that contains a '.' not at index 0, a non-null full
     * origin time and a non-null location. Otherwise this constructor throws before it finishes.
     */
    public EqimCatalog(Catalog c) {
        net_code = c.getNetCode();
        /*自动标志取id中最后一个'.'前的一个字符*/
        auto_flag = c.getId().substring(c.getId().lastIndexOf(".") - 1, c.getId().lastIndexOf("."));
        operator = c.getOperator();
        eq_type = c.getEqType();
        /*发震时刻去掉毫秒部分，毫秒数另存为乘以10后的值，例如054毫秒存为540*/
        long tms = c.getFullOriginTime().getTime();
        // This is the remainder of the epoch milliseconds. For example, 1234567890123 gives ms
        // 123, o_time 1234567890000 and o_time_frac 1230. Before 1970 the remainder is negative:
        // -1500 gives ms -500, o_time -1000 and a fraction of -5000.
        int ms = (int) (tms % 1000);
        o_time = new Date(tms - ms);

        // Multiplying by 10 puts the fraction in tenths of a millisecond, from 0 to 9990 for times
        // after 1970, well inside the int range.
        o_time_frac = ms * 10;
        epi_lat = c.getLat();
        epi_lon = c.getLon();
        epi_depth = c.getDepth();
        depfix_flag = c.getDepfixFlag();
        m = c.getM();
        m_source = c.getMSource();

        erh = c.getErh();
        erz = c.getErz();
        qloc = c.getQloc();
        location_cname = c.getLocation();
        // This is a plain substring test. Any location text that contains "有感" anywhere sets aware
        // to true, and every other text, including an empty one, gives false. A null location
        // throws NullPointerException here.
        if (location_cname.contains("有感")) {
            aware = true;  //有无感
        } else {
            aware = false;
        }

        // cata_id keeps the full source id unchanged, the same string the auto flag was cut from.
        cata_id = c.getId();

    }

    /**
     * JAXB uses this constructor when unmarshalling; it leaves every field null.
     */
    public EqimCatalog() {
    }

    @XmlAttribute(name = "Cata_id")
    public String getCata_id() {
        return cata_id;
    }

    public void setCata_id(String cata_id) {
        this.cata_id = cata_id;
    }

    @XmlAttribute(name = "Net_code")
    public String getNet_code() {
        return net_code;
    }

    public void setNet_code(String net_code) {
        this.net_code = net_code;
    }

    @XmlAttribute(name = "Auto_flag")
    public String getAuto_flag() {
        return auto_flag;
    }

    public void setAuto_flag(String auto_flag) {
        this.auto_flag = auto_flag;
    }

    @XmlAttribute(name = "Operator")
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    @XmlAttribute(name = "Eq_type")
    public String getEq_type() {
        return eq_type;
    }

    public void setEq_type(String eq_type) {
        this.eq_type = eq_type;
    }

    @XmlAttribute(name = "O_time")
    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date getO_time() {
        return o_time;
    }

    public void setO_time(Date o_time) {
        this.o_time = o_time;
    }

    /**
     * O_time_frac is written apart from O_time because o_time holds whole seconds only; a reader
     * must add both back together to recover the exact origin time.
     */
    @XmlAttribute(name = "O_time_frac")
    @XmlJavaTypeAdapter(IntegerAdapter.class)
    public Integer getO_time_frac() {
        return o_time_frac;
    }

    public void setO_time_frac(Integer o_time_frac) {
        this.o_time_frac = o_time_frac;
    }

    @XmlAttribute(name = "Epi_lat")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getEpi_lat() {
        return epi_lat;
    }

    public void setEpi_lat(Float epi_lat) {
        this.epi_lat = epi_lat;
    }

    @XmlAttribute(name = "Epi_lon")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getEpi_lon() {
        return epi_lon;
    }

    public void setEpi_lon(Float epi_lon) {
        this.epi_lon = epi_lon;
    }

    @XmlAttribute(name = "Epi_depth")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getEpi_depth() {
        return epi_depth;
    }

    public void setEpi_depth(Float epi_depth) {
        this.epi_depth = epi_depth;
    }

    @XmlAttribute(name = "Depfix_flag")
    @XmlJavaTypeAdapter(IntegerAdapter.class)
    public Integer getDepfix_flag() {
        return depfix_flag;
    }

    public void setDepfix_flag(Integer depfix_flag) {
        this.depfix_flag = depfix_flag;
    }

    @XmlAttribute(name = "M")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getM() {
        return m;
    }

    public void setM(Float m) {
        this.m = m;
    }

    @XmlAttribute(name = "M_source")
    public String getM_source() {
        return m_source;
    }

    public void setM_source(String m_source) {
        this.m_source = m_source;
    }

    @XmlAttribute(name = "Erh")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getErh() {
        return erh;
    }

    public void setErh(Float erh) {
        this.erh = erh;
    }

    @XmlAttribute(name = "Erz")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getErz() {
        return erz;
    }

    public void setErz(Float erz) {
        this.erz = erz;
    }

    @XmlAttribute(name = "Qloc")
    public String getQloc() {
        return qloc;
    }

    public void setQloc(String qloc) {
        this.qloc = qloc;
    }

    /**
     * The Boolean is marshalled as "true" or "false", and the attribute is left out when aware is
     * null, which only happens for objects built with the no-argument constructor.
     */
    @XmlAttribute(name = "Aware")
    public Boolean getAware() {
        return aware;
    }

    public void setAware(Boolean aware) {
        this.aware = aware;
    }

    @XmlAttribute(name = "Location_cname")
    public String getLocation_cname() {
        return location_cname;
    }

    public void setLocation_cname(String location_cname) {
        this.location_cname = location_cname;
    }

    @XmlElement(name = "Additional")
    public EqimAdditional getAdditional() {
        return additional;
    }

    public void setAdditional(EqimAdditional additional) {
        this.additional = additional;
    }

    @XmlElementWrapper(name = "Mags")
    @XmlElement(name = "Mag")
    public List<EqimMag> getMags() {
        return mags;
    }

    public void setMags(List<EqimMag> mags) {
        this.mags = mags;
    }

    @XmlElement(name = "PlaceName")
    public EqimPlaceName getPlaceName() {
        return placeName;
    }

    public void setPlaceName(EqimPlaceName placeName) {
        this.placeName = placeName;
    }

    @Override
    public String toString() {
        // A null o_time gives an empty O_time text, and other null fields print as "null". Depth
        // and magnitude keep one decimal, so M 1.5 shows "1.5". Latitude, longitude and the errors
        // keep four decimals, so epi_lon 99.1234 shows "99.1234".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateStr = "";
        if (o_time != null) {
            dateStr = dateFormat.format(o_time);
        }
        return String.format("Cata_id=%s Net_code=%s  Auto_flag=%s Operator=%s Eq_type=%s "
                        + " O_time=%s O_time_frac=%d "
                        + " Epi_lat=%.4f Epi_lon=%.4f "
                        + " Epi_depth=%.1f "
                        + " Depfix_flag=%d M=%.1f M_source=%s Erh=%.4f Erz=%.4f Qloc=%s Aware=%s Location_cname=%s",
                cata_id,
                net_code,
                auto_flag, operator,
                eq_type,
                dateStr, o_time_frac,
                epi_lat, epi_lon,
                epi_depth,
                depfix_flag, m, m_source, erh, erz, qloc, aware, location_cname);
    }

}
