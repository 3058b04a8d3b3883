/*
 * Holds location statistics for an event: station and phase counts, the locating program, the
 * azimuthal gap, the RMS residual, quality codes, the minimum distance and the minimum S-P value.
 * Each is written as an XML attribute of an Additional element. Numeric getters pass through
 * IntegerAdapter or FloatAdapter when marshalled, and string getters are written as they stand. No
 * constructor here fills the fields, so each value stays null until its setter runs, and JAXB
 * leaves out any attribute whose value is null.
 */
package cn.org.ralrivel.seis.convert.eqim;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class EqimAdditional implements Serializable {

    private static final long serialVersionUID = 1L;

    /*使用的台站数*/
    private Integer sum_stn;

    /*使用的震相数*/
    private Integer sum_pha;

    /*定位台站数*/
    private Integer loc_stn;

    /*定位震相数*/
    private Integer loc_pha;

    /*定位程序名*/
    private String loc_program;

    /*最大方位角空隙*/
    private Float gap_azi;

    /*Rms残差*/
    private Float rms;

    /*Q值（qnet网计算）*/
    private String qnet;

    /*Q值（qcom速报计算）*/
    private String qcom;

    /*最短震中距*/
    private Float dmin;

    /*最小S-P时差*/
    private String sPmin;

    /**
     * The attribute names used in the XML start with an upper-case letter, unlike the field names,
     * so matching against incoming XML goes by these annotation names.
     */
    @XmlAttribute(name = "Sum_stn")
    @XmlJavaTypeAdapter(IntegerAdapter.class)
    public Integer getSum_stn() {
        return sum_stn;
    }

    public void setSum_stn(Integer sum_stn) {
        this.sum_stn = sum_stn;
    }

    @XmlAttribute(name = "Sum_pha")
    @XmlJavaTypeAdapter(IntegerAdapter.class)
    public Integer getSum_pha() {
        return sum_pha;
    }

    public void setSum_pha(Integer sum_pha) {
        this.sum_pha = sum_pha;
    }

    @XmlAttribute(name = "Loc_stn")
    @XmlJavaTypeAdapter(IntegerAdapter.class)
    public Integer getLoc_stn() {
        return loc_stn;
    }

    public void setLoc_stn(Integer loc_stn) {
        this.loc_stn = loc_stn;
    }

    @XmlAttribute(name = "Loc_pha")
    @XmlJavaTypeAdapter(IntegerAdapter.class)
    public Integer getLoc_pha() {
        return loc_pha;
    }

    public void setLoc_pha(Integer loc_pha) {
        this.loc_pha = loc_pha;
    }

    @XmlAttribute(name = "Loc_program")
    public String getLoc_program() {
        return loc_program;
    }

    public void setLoc_program(String loc_program) {
        this.loc_program = loc_program;
    }

    @XmlAttribute(name = "Gap_azi")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getGap_azi() {
        return gap_azi;
    }

    public void setGap_azi(Float gap_azi) {
        this.gap_azi = gap_azi;
    }

    @XmlAttribute(name = "Rms")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getRms() {
        return rms;
    }

    public void setRms(Float rms) {
        this.rms = rms;
    }

    @XmlAttribute(name = "Qnet")
    public String getQnet() {
        return qnet;
    }

    public void setQnet(String qnet) {
        this.qnet = qnet;
    }

    @XmlAttribute(name = "Qcom")
    public String getQcom() {
        return qcom;
    }

    public void setQcom(String qcom) {
        this.qcom = qcom;
    }

    @XmlAttribute(name = "Dmin")
    @XmlJavaTypeAdapter(FloatAdapter.class)
    public Float getDmin() {
        return dmin;
    }

    public void setDmin(Float dmin) {
        this.dmin = dmin;
    }

    @XmlAttribute(name = "SPmin")
    public String getSPmin() {
        return sPmin;
    }

    public void setSPmin(String sPmin) {
        this.sPmin = sPmin;
    }

    @Override
    public String toString() {
        // Null Integer and Float fields print as "null" instead of throwing, because Formatter
        // writes "null" for a null argument. Floats are rounded to the shown precision: gap_azi
        // 123.456 gives "123.46" and rms 0.5 gives "0.5000". The labels rms, qnet, qcom and dmin
        // are lower case here, unlike the XML attribute names.
        return String.format("Sum_stn=%d Sum_pha=%d Loc_stn=%d Loc_pha=%d Loc_program=%s Gap_azi=%.2f rms=%.4f qnet=%s qcom=%s dmin=%.4f sPmin=%s",
                sum_stn,
                sum_pha,
                loc_stn,
                loc_pha,
                loc_program,
                gap_azi,
                rms,
                qnet,
                qcom,
                dmin,
                sPmin);
    }
}
