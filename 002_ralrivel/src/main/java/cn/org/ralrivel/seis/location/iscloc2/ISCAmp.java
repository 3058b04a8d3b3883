/*
 * Holds one amplitude reading with its period, component and magnitude, linked by id to a
 * magnitude and a magnitude type. Every field is primitive, so the copy constructor yields a fully
 * independent copy.
 */
package cn.org.ralrivel.seis.location.iscloc2;

public class ISCAmp {
    
    public int ampid;
    public int magid;
    public double amp;
    public double per;
    public double logat;
    public char comp;
    public int ampdef;
    public double magnitude;
    public int mtypeid;
    
    public ISCAmp() {
        
    }
    
    public ISCAmp(ISCAmp o) {
        ampid = o.ampid;
        magid = o.magid;
        amp   = o.amp;
        per   = o.per;
        logat = o.logat;
        comp  = o.comp;
        ampdef = o.ampdef;
        magnitude  = o.magnitude;
        mtypeid = o.mtypeid;
    }
}
