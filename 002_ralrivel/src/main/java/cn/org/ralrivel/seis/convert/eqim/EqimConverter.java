/*
 * Converts seismic event data between three forms: the Eqim JAXB model, the Catalog, Phase and Mag
 * entities, and an EqimLocation. The XML methods build a new JAXBContext for Eqim on each call. On
 * a JAXBException they print the stack trace and return null or an empty string instead of
 * throwing. eqim2Catalog copies catalog fields and then hands the magnitude and phase lists to
 * helpers that link each item back to the new Catalog. eqimLocation2eqim goes the other way
 * through wrapCatalog and wrapPhases, which parse text timestamps with one shared formatter.
 */
package cn.org.ralrivel.seis.convert.eqim;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.seis.eqim.EqimLocation;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class EqimConverter {
	/**
	 * Shared by every call to wrapCatalog and wrapPhases. SimpleDateFormat keeps parse state
	 * inside the instance, which is why each parse runs inside synchronized (dft). The pattern
	 * expects fourteen digits of date and time, a dot, then three digits of milliseconds, read in
	 * the JVM's default time zone.
	 */
	private static SimpleDateFormat dft = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
	/**
	 * Unmarshals an Eqim document from a file. When JAXB fails it returns null, so callers must
	 * check the result.
	 */
	public static Eqim xmlFile2obj(File file){
		Eqim eqim = null;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Eqim.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			eqim = (Eqim) jaxbUnmarshaller.unmarshal(file);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return eqim;
	}
	/**
	 * The string is read as characters, so no byte charset applies. Returns null on a JAXB failure, and a null
	 * string throws before parsing.
	 */
	public static Eqim xmlStr2obj(String str){
		Eqim eqim = null;
		try {
			StringReader is=new StringReader(str);
			JAXBContext jaxbContext = JAXBContext.newInstance(Eqim.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			eqim = (Eqim) jaxbUnmarshaller.unmarshal(is);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return eqim;
	}
	/**
	 * Marshals with indented output. It returns an empty string, not null, when marshalling fails.
	 */
	public static String obj2xmlStr(Eqim eqim){
		String xmlStr = "";
		try {
			StringWriter writer = new StringWriter();
			JAXBContext context = JAXBContext.newInstance(Eqim.class);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(eqim, writer);
			xmlStr = writer.toString();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return xmlStr;
	}
	/**
	 * Wraps the Catalog through the Eqim(Catalog) constructor and marshals it the same way as
	 * above.
	 */
	public static String obj2xmlStr(Catalog c){
		return obj2xmlStr(new Eqim(c));
	}
	/**
	 * eq.getCatalog(), its additional block and its origin time are dereferenced without checks,
	 * so all must be non-null. The origin fraction is stored in tenths of a millisecond and is
	 * divided by 10 before being added: an O_time_frac of 6780 adds 678 ms.
	 */
	public static Catalog eqim2Catalog(Eqim eq){
		Catalog c = new Catalog();
		
		EqimCatalog eqCata = eq.getCatalog();
		c.setId(eqCata.getCata_id());//id
		c.setNetCode(eqCata.getNet_code());//net_code
		c.setOperator(eqCata.getOperator());//operator
		c.setEqType(eqCata.getEq_type());//eq_type
		// 获得时间的完整表示形式
		c.setFullOriginTime(new Date(eqCata.getO_time().getTime()
				+ eqCata.getO_time_frac() / 10));
		c.setLat(eqCata.getEpi_lat());//lat
		c.setLon(eqCata.getEpi_lon());//lon
		c.setDepth(eqCata.getEpi_depth());//depth
		//depfixFlag
		c.setDepfixFlag(eqCata.getDepfix_flag());
		c.setM(eqCata.getM());//m
		c.setMSource(eqCata.getM_source());//m_source
		// Gap, rms, the two quality codes and the four station and phase counts all come from the
		// additional sub-element.
		c.setGapAzi(eqCata.getAdditional().getGap_azi());//gap_azi
		c.setRms(eqCata.getAdditional().getRms());//rms
		
		c.setErh(eqCata.getErh());//Erh
		c.setErz(eqCata.getErz());//Erz
		
		c.setQloc(eqCata.getQloc());//qloc
		c.setQnet(eqCata.getAdditional().getQnet());//qnet
		c.setQcom(eqCata.getAdditional().getQcom());//qcom

		c.setSumStn(eqCata.getAdditional().getSum_stn());//sum_stn
		c.setLocStn(eqCata.getAdditional().getLoc_stn());//loc_stn
		c.setSumPha(eqCata.getAdditional().getSum_pha());//sum_pha
		c.setLocPha(eqCata.getAdditional().getLoc_pha());//loc_pha
		
		String location = eqCata.getLocation_cname();
		c.setLocation(location);
		
		//处理震级
		Set<Mag> mags = eqimMags2mags(eq.getCatalog().getMags(),c);
		
		//初始化到时数据
		List<Phase> phases = eqimPhase2phases(eq.getPhases(), c);
		
		// Magnitudes sit in a HashSet, so their order is lost and Mags that are equal under
		// Mag.equals collapse into one. Phases keep list order.
		c.setMags(mags);
		c.setPhases(phases);
		
		return c;
	}
	/****************************************************
	 *  Eqim相位转换为相位
	 *  @param list Eqim相位列表
	 *  @param c 目录
	 *  @return {List<Phase>}
	 ****************************************************
	 */
	private static List<Phase> eqimPhase2phases(List<EqimPhase> list, Catalog c) {
		// Returns an empty list, never null, when the input is null or empty.
		List<Phase> phases = new ArrayList<Phase> ();
		if(list!=null&&list.size()>0){
			for(int i = 0; i < list.size(); i++){
				EqimPhase eqPhase = list.get(i);
				Phase p = eqimPhase2phase(eqPhase);
				// The back-reference is set here because eqimPhase2phase is not given the Catalog.
				p.setCatalog(c);
				phases.add(p);
			}
			return phases;
		}
		
		return phases;
	}
	/****************************************************
	 * Eqim相位转换为相位
	 * @param eqPhase Eqim相位
	 * @return {Phase}
	 ****************************************************
	 */
	private static Phase eqimPhase2phase(EqimPhase eqPhase) {
		// The four channel codes are packed into one ChannelLocator in net, station, location,
		// channel order.
		Phase p = new Phase();
		ChannelLocator channelLocator = new ChannelLocator(eqPhase.getNet_code(),eqPhase.getSta_code(),eqPhase.getLoc_id(),eqPhase.getChn_code());
		p.setChannelLocator(channelLocator);
		p.setRecType(eqPhase.getRec_type());
		// 到达震相的波相名称，例如: “P”或”S”
		p.setPhaseName(eqPhase.getPhase_name());
		
		// 震相到达时间（整秒部分）
		p.setPhaseTime(eqPhase.getPhase_time());

		// 震相到达时间的小数秒部分，单位为“0.1ms”
		p.setPhaseTimeFrac(eqPhase.getPhase_time_frac());

		// 震相的最大振幅
		p.setAmp(eqPhase.getAmp());
		p.setAmpType(eqPhase.getAmp_type());
		p.setPeriod(eqPhase.getPeriod());
		p.setWeight(eqPhase.getWeight());
		p.setClarity(eqPhase.getClarity());
		p.setWsign(eqPhase.getWsign());
		p.setResi(eqPhase.getResi());
		// The MagType is a new object whose only field set is the id, taken from the magnitude
		// name.
		MagType magType = new MagType();
		magType.setId(eqPhase.getMag_name());
		// 震级种类代码
		p.setMagType(magType);
		p.setMagVal(eqPhase.getMag_val());
		return p;
	}
	/****************************************************
	 *  Eqim震级转化为震级
	 *  @param list Eqim震级列表
	 *  @param c 目录
	 *  @return {Set<Mag>}
	 ****************************************************
	 */
	private static Set<Mag> eqimMags2mags(List<EqimMag> list, Catalog c) {
		// Returns an empty set rather than null for a null or empty list.
		Set<Mag> mags = new HashSet<Mag>();
		if(list!=null && list.size()>0){
			for(int i = 0; i < list.size(); i++){
				EqimMag eqMag = list.get(i);
				Mag m = eqimMag2mag(eqMag);
				m.setCatalog(c);
				mags.add(m);
			}
			
			return mags;
		}
		return mags;
	}
	/****************************************************
	 *  Eqim震级转化为震级
	 *  @param eqMag Eqim震级
	 *  @return {Mag}
	 ****************************************************
	 */
	private static Mag eqimMag2mag(EqimMag eqMag) {
		Mag m = new Mag();
		m.setMagError(eqMag.getMag_error());
		m.setMagStn(eqMag.getMag_stn());
		m.setMagVal(eqMag.getMag_val());
		// As with phases, the MagType is a fresh object whose only field set is the id, taken from
		// the magnitude name.
		MagType magType = new MagType();
		magType.setId(eqMag.getMag_name());
		m.setMagType(magType);
		return m;
	}
	public static Eqim catalog2Eqim(Catalog c){
		Eqim eq = new Eqim(c);
		return eq;
	}
	/**
	 * Builds the catalog and the phases separately, each read straight from el.
	 */
	public static Eqim eqimLocation2eqim(EqimLocation el) {
		Eqim eqim = new Eqim();
		EqimCatalog c = wrapCatalog(el);
		eqim.setCatalog(c);
		
		eqim.setPhases(wrapPhases(el));
		return eqim;
	}
	private static List<EqimPhase> wrapPhases(EqimLocation el) {
		List<EqimPhase> phList = new ArrayList<EqimPhase>();
		cn.org.ralrivel.seis.eqim.Phase[] phases = el.getPhase();
		if(phases!=null && phases.length>0){
			for(int i = 0; i < phases.length;i++){
				cn.org.ralrivel.seis.eqim.Phase p = phases[i];
				
				EqimPhase ep = new EqimPhase();
				ep.setNet_code(p.getNet());
				ep.setSta_code(p.getStaCode());
				
				ep.setLoc_id(p.getLocId());
				ep.setChn_code(p.getChanCode());
				ep.setRec_type(p.getRecType());
				ep.setPhase_name(p.getPhaseName());
				Date d = null;
				try {
					synchronized (dft) {
						d = dft.parse(p.getPhaseTime());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long tms = d.getTime();
				// Splits epoch milliseconds into a whole-second Date and a remainder. For a time
				// ending in .678, ms is 678, the Date drops those 678 ms, and the fraction becomes
				// 6780 in tenths of a millisecond. Before 1970 the remainder is negative, and the
				// pair still sums back to the same instant.
				int ms = (int) (tms % 1000);
				
				ep.setPhase_time(new Date(tms-ms));
				ep.setPhase_time_frac(ms*10);
				ep.setAmp((float) p.getAmp());
				ep.setAmp_type(p.getAmpType());
				ep.setPeriod((float) p.getPeriod());
				// Weight arrives as text. A non-numeric value throws NumberFormatException out of
				// the whole conversion.
				ep.setWeight(Integer.parseInt(p.getWeight()));
				ep.setClarity(p.getClarity());
				ep.setWsign(p.getWsign());
				ep.setResi((float) p.getResi());
				
				
				// Every phase gets the fixed magnitude name M, with its value taken from getMs().
				ep.setMag_name("M");
				ep.setMag_val((float) p.getMs());
				phList.add(ep);
				
			}
			return phList;
		}
		return phList;
	}
	private static EqimCatalog wrapCatalog(EqimLocation el) {
		// The net code comes from el.getNetwork(), not from the catalog record. Fields with no
		// source here get fixed defaults: an empty auto flag, magnitude source and sPmin, and a
		// depth-fix flag of -1.
		cn.org.ralrivel.seis.eqim.Catalog cata = el.getCatalog();
		EqimCatalog ec = new EqimCatalog();
		ec.setCata_id(cata.getCataId());
		ec.setNet_code(el.getNetwork().getCode());
		ec.setAuto_flag("");
		ec.setOperator(cata.getOperator());
		ec.setEq_type(cata.getEqType());
		
		Date d = null;
		try {
			synchronized (dft) {
				d = dft.parse(cata.getOtime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long tms = d.getTime();
		// Uses the same split as wrapPhases. O_time keeps whole seconds and O_time_frac holds
		// milliseconds times 10, which eqim2Catalog divides by 10 to rebuild the full origin time.
		int ms = (int) (tms % 1000);
		
		ec.setO_time(new Date(tms-ms));
		ec.setO_time_frac(ms*10);
		ec.setEpi_lat((float) cata.getLat());
		ec.setEpi_lon((float) cata.getLon());
		ec.setEpi_depth((float) cata.getDepth());
		ec.setDepfix_flag(-1);
		// 震级
		ec.setM((float) cata.getM());
		ec.setM_source("");
		// 震中水平精度误差
		ec.setErh((float) cata.getErh());
		// 震源深度精度误差
		ec.setErz((float) cata.getErz());
		// 定位质量
		ec.setQloc(cata.getQloc());
		// 地名的中文名称
		ec.setLocation_cname(cata.getLocationCname());
		// Set to false first, so only the place-name check below can turn it on.
		ec.setAware(false);

		// 地名中含“有感”即标记为有感地震
		if (ec.getLocation_cname().contains("有感")) {
			ec.setAware(true);
		}
		// *******************************************************************
		// 附加属性
		// sum_stn
		// loc_stn
		// sum_pha
		// loc_pha
		// loc_program
		// gap_azi
		// rms
		// qnet
		// qcom
		// dmin
		// sPmin
		EqimAdditional ea = new EqimAdditional();
		ea.setSum_stn(cata.getSumStn());
		ea.setSum_pha(cata.getSumPha());
		ea.setLoc_stn(cata.getUsedStn());// 用到的台站数
		ea.setLoc_pha(cata.getUsedPha());
		ea.setLoc_program(cata.getProgram());
		ea.setGap_azi((float) cata.getGapAzi());
		ea.setRms((float) cata.getRms());
		ea.setQnet(cata.getQnet());
		ea.setQcom(cata.getQcom());

		ea.setDmin((float) cata.getDmin());
		ea.setSPmin("");

		// *******************************************************************

		ec.setAdditional(ea);
		return ec;
	}
	
}
