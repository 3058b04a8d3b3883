/*
 * JAXB bean for one phase arrival, with each property mapped to an XML attribute and Date, Integer
 * and Float values passed through adapters. It can be filled field by field, as
 * EqimConverter.wrapPhases does, or copied from a Phase entity through the Phase constructor,
 * which mirrors eqimPhase2phase. When filled by the converter, Phase_time holds whole seconds and
 * Phase_time_frac holds tenths of a millisecond, so both are needed to rebuild the arrival
 * instant.
 */
package cn.org.ralrivel.seis.convert.eqim;

import cn.org.ralrivel.jopens.entity.Phase;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/*********************************************************
 * 震相到时数据
 * 
 * 台网代码	Net_code
 * 台站代码	Sta_code
 * 位置代码	Loc_id
 * 通道代码	Chn_code
 * 记录类型	Rec_type
 * 波相名称	Phase_name
 * 到达时间	Phase_time
 * 到达时间小数秒	Phase_time_frac
 * 最大振幅	Amp
 * 振幅类型	Amp_type
 * 周期	Period
 * 权重	Weight
 * 清晰度	Clarity
 * 初动方向	Wsign
 * 到时残差	Resi
 * 震级种类代码	Mag_name
 * 震级	Mag_val
 * 
 * **********************************************************
 */
public class EqimPhase implements Serializable {
	private static final long serialVersionUID = 1L;
	/* Net_code 台网代码 */
	private String net_code;
	/* Sta_code 台站代码 */
	private String sta_code;
	/* Loc_id 位置代码 */
	private String loc_id;
	/* Chn_code 通道代码 */
	private String chn_code;
	/* Rec_type 记录类型 */
	private String rec_type;
	/* Phase_name 波相名称 */
	private String phase_name;
	/* Phase_time 到达时间 */
	private Date phase_time;
	/* Phase_time_frac 到达时间小数秒 */
	private Integer phase_time_frac;
	/* Amp 最大振幅 */
	private Float amp;
	/* Amp_type 振幅类型 */
	private String amp_type;
	/* Period 周期 */
	private Float period;
	/* Weight 权重 */
	private Integer weight;
	/* Clarity 清晰度 */
	private String clarity;
	/* Wsign 初动方向 */
	private String wsign;
	/* Resi 到时残差 */
	private Float resi;
	/* Mag_name 震级种类代码 */
	private String mag_name;
	/* Mag_val 震级 */
	private Float mag_val;
	

	/**
	 * p and its ChannelLocator must be non-null, because the four channel codes are read from the
	 * locator. Values are copied as they are, except that a missing MagType becomes an empty
	 * Mag_name rather than null. JAXB leaves out null attributes, so this keeps Mag_name in the
	 * output.
	 */
	public EqimPhase(Phase p) {
		// copy data from the Phase
		this.net_code=p.getChannelLocator().getNetCode();
		this.sta_code=p.getChannelLocator().getStationCode();
		this.loc_id= p.getChannelLocator().getLocId();
		this.chn_code=p.getChannelLocator().getChanCode();
		//rec_type
		this.rec_type=p.getRecType();
		// 波相名称
		this.phase_name= p.getPhaseName();
		// 时间
		this.phase_time= p.getPhaseTime();
		this.phase_time_frac=p.getPhaseTimeFrac();
		// 幅度
		this.amp= p.getAmp();
		this.amp_type=p.getAmpType();
		// 周期
		this.period=p.getPeriod();
		// 权重
		this.weight= p.getWeight();
		// 清晰度
		this.clarity=p.getClarity();
		// 初动方向
		this.wsign=p.getWsign();
		// 残差
		this.resi=p.getResi();
		// 震级名称：Magname与Mag_val
		if(p.getMagType()!=null){
			this.mag_name=p.getMagType().getId();
		}else{
			this.mag_name="";
		}
		this.mag_val= p.getMagVal();
	}
	/**
	 * No-argument constructor that JAXB needs to create instances while unmarshalling.
	 */
	public EqimPhase(){}
	// @XmlAttribute 表示使属性显示为属性值; 可通过@XmlAttribute(name="需要修改的名称")更改名称
	@XmlAttribute(name = "Net_code")
	public String getNet_code() {
		return net_code;
	}

	public void setNet_code(String net_code) {
		this.net_code = net_code;
	}
	@XmlAttribute(name = "Sta_code")
	public String getSta_code() {
		return sta_code;
	}

	public void setSta_code(String sta_code) {
		this.sta_code = sta_code;
	}
	@XmlAttribute(name = "Loc_id")
	public String getLoc_id() {
		return loc_id;
	}

	public void setLoc_id(String loc_id) {
		this.loc_id = loc_id;
	}
	@XmlAttribute(name = "Chn_code")
	public String getChn_code() {
		return chn_code;
	}

	public void setChn_code(String chn_code) {
		this.chn_code = chn_code;
	}
	@XmlAttribute(name = "Rec_type")
	public String getRec_type() {
		return rec_type;
	}

	public void setRec_type(String rec_type) {
		this.rec_type = rec_type;
	}
	@XmlAttribute(name = "Phase_name")
	public String getPhase_name() {
		return phase_name;
	}

	public void setPhase_name(String phase_name) {
		this.phase_name = phase_name;
	}
	/**
	 * Passed through DateAdapter. Read it together with Phase_time_frac to get the full arrival
	 * time.
	 */
	@XmlAttribute(name = "Phase_time")
	@XmlJavaTypeAdapter(value=DateAdapter.class)
	public Date getPhase_time() {
		return phase_time;
	}

	public void setPhase_time(Date phase_time) {
		this.phase_time = phase_time;
	}
	@XmlAttribute(name = "Phase_time_frac")
	@XmlJavaTypeAdapter(value=IntegerAdapter.class)
	public Integer getPhase_time_frac() {
		return phase_time_frac;
	}

	public void setPhase_time_frac(Integer phase_time_frac) {
		this.phase_time_frac = phase_time_frac;
	}
	@XmlAttribute(name = "Amp")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getAmp() {
		return amp;
	}

	public void setAmp(Float amp) {
		this.amp = amp;
	}
	@XmlAttribute(name = "Amp_type")
	public String getAmp_type() {
		return amp_type;
	}

	public void setAmp_type(String amp_type) {
		this.amp_type = amp_type;
	}
	@XmlAttribute(name = "Period")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getPeriod() {
		return period;
	}

	public void setPeriod(Float period) {
		this.period = period;
	}
	/**
	 * Stored as an Integer, although wrapPhases receives the weight as text and parses it.
	 */
	@XmlAttribute(name = "Weight")
	@XmlJavaTypeAdapter(value=IntegerAdapter.class)
	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}
	@XmlAttribute(name = "Clarity")
	public String getClarity() {
		return clarity;
	}

	public void setClarity(String clarity) {
		this.clarity = clarity;
	}
	@XmlAttribute(name = "Wsign")
	public String getWsign() {
		return wsign;
	}

	public void setWsign(String wsign) {
		this.wsign = wsign;
	}
	@XmlAttribute(name = "Resi")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getResi() {
		return resi;
	}

	public void setResi(Float resi) {
		this.resi = resi;
	}
	@XmlAttribute(name = "Mag_name")
	public String getMag_name() {
		return mag_name;
	}

	public void setMag_name(String mag_name) {
		this.mag_name = mag_name;
	}
	@XmlAttribute(name = "Mag_val")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getMag_val() {
		return mag_val;
	}

	public void setMag_val(Float mag_val) {
		this.mag_val = mag_val;
	}

	/**
	 * The date is formatted to whole seconds in the default time zone, and a missing Phase_time
	 * prints as an empty string. Null numbers print as the text null. A new formatter is made on
	 * each call, so no state is shared between callers.
	 */
	@Override
	public String toString() {
		// 日期格式化器
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = "";
		if(this.phase_time!=null){
			dateStr = dateFormat.format(this.phase_time);
		}
		dateFormat = null;
		String content = String.format("Net_code=%s Sta_code=%s Loc_id=%s Chn_code=%s Rec_type=%s Phase_name=%s " +
				"Phase_time=%s Phase_time_frac=%d Amp=%.4f Amp_type=%s Period=%.4f Weight=%d Clarity=%s Wsign=%sf " +
				"Resi=%.4f Mag_name=%s Mag_val=%.4f", 
				this.net_code,this.sta_code,this.loc_id,
				this.chn_code,this.rec_type,this.phase_name,dateStr,
				this.phase_time_frac,this.amp,this.amp_type,
				this.period,this.weight,this.clarity,
				this.wsign,this.resi,
				this.mag_name,this.mag_val);
		return content;
	}

}
