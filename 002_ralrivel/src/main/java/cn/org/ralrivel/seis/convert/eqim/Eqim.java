/*
 * Builds the EQIM root element of an XML message for one event. Its four scalar fields become
 * attributes, and the event's Catalog, phase list and station list become child elements. The
 * Catalog-based constructor fills only the catalog child and the phase list from a jopens Catalog.
 * Receive time, host, name, command code and stations stay null until their setters run. JAXB
 * reads and writes through the annotated getters, so each getter and setter pair maps to one
 * attribute or child element.
 */
package cn.org.ralrivel.seis.convert.eqim;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Phase;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 地震概要信息
 *
 */
@XmlRootElement(name = "EQIM")
public class Eqim implements Serializable {

    private static final long serialVersionUID = 1L;

    /*接收时间 yyyy-MM-ddTHH:mm:ssZ*/
    private Date receive_time;

    /*主机信息*/
    private String host;

    /*速报类型 小微地震B*/
    private String eQ_Name;

    /*命令代码*/
    private String ctrl_Code;

    /*属性 子节点*/
    private EqimCatalog catalog;

    /*震相信息，子节点,Nullable*/
    private List<EqimPhase> phases;

    /*子节点,Nullable*/
    private List<EqimStation> stations;

    /**
     * Each Phase of the source becomes one EqimPhase, in the same order. Stations are never filled
     * here, so the Stations wrapper is left out when marshalled, while Phases is written even when
     * it is empty.
     */
    public Eqim(Catalog c) {
        catalog = new EqimCatalog(c);

        // The list is created before the null or empty check, so phases is an empty list rather
        // than null when the source has no phases.
        phases = new ArrayList<>();
        List<Phase> phaList = c.getPhases();
        if (phaList == null || phaList.isEmpty()) {
            return;
        }
        for (Phase p : phaList) {
            phases.add(new EqimPhase(p));
        }

    }

    /**
     * JAXB needs this constructor to create the object when unmarshalling; every field then starts
     * null.
     */
    public Eqim() {

    }

    @XmlAttribute(name = "Receive_time")
    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(Date receive_time) {
        this.receive_time = receive_time;
    }

    @XmlAttribute(name = "Host")
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @XmlAttribute(name = "EQ_Name")
    public String getEQ_Name() {
        return eQ_Name;
    }

    public void setEQ_Name(String eQ_Name) {
        this.eQ_Name = eQ_Name;
    }

    @XmlAttribute(name = "Ctrl_code")
    public String getCtrl_Code() {
        return ctrl_Code;
    }

    public void setCtrl_Code(String ctrl_Code) {
        this.ctrl_Code = ctrl_Code;
    }

    @XmlElement(name = "Catalog")
    public EqimCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(EqimCatalog catalog) {
        this.catalog = catalog;
    }

    @XmlElementWrapper(name = "Phases")
    @XmlElement(name = "Phase")
    public List<EqimPhase> getPhases() {
        return phases;
    }

    public void setPhases(List<EqimPhase> phases) {
        this.phases = phases;
    }

    @XmlElementWrapper(name = "Stations")
    @XmlElement(name = "Station")
    public List<EqimStation> getStations() {
        return stations;
    }

    public void setStations(List<EqimStation> stations) {
        this.stations = stations;
    }

    @Override
    public String toString() {
        // A null receive time gives an empty Receive_time text. Null name, code or host values
        // print as "null" through String.format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateStr = "";
        if (receive_time != null) {
            dateStr = dateFormat.format(receive_time);
        }
        String content = String.format("EQ_Name=%s Ctrl_Code=%s Receive_time=%s Host=%s",
                eQ_Name,
                ctrl_Code,
                dateStr,
                host);
        return content;
    }

}
