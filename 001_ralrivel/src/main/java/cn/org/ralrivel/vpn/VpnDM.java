/*
 * Keeps pairs of VPN endpoints in a vpn table and updates DNS A records for them, with every
 * method borrowing connections from one static pool. A pair is two vpn rows that share a name, and
 * each row has its own random 32-digit sn. getAddress stores the caller's IP under its sn and
 * looks up the partner row's IP and any rr name for that IP. It then inserts or updates the
 * caller's A record in the zone whose soa origin matches the client host's domain, and returns all
 * of this as one semicolon-joined string. The constructor builds the pool, so getDataModule must
 * run before any data method; shutdown destroys the pool.
 */
package cn.org.ralrivel.vpn;

import cn.org.ralrivel.db.ConnectionPool;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Random;

import org.apache.log4j.Logger;

public class VpnDM {
    //Logger
    static Logger logger = Logger.getLogger(VpnDM.class);

    /**
     * Lazily created shared instance returned by getDataModule.
     */
    private static VpnDM myDM = null;
    /**
     * Static, so every instance shares it, and each constructor call replaces it with a new pool.
     */
    private static ConnectionPool pool;
    //Construct
    public VpnDM() {
        try {
            jbInit();
        }
        catch (Exception e) {
            // A failed pool setup is only logged, so the object is still returned to callers.
            logger.warn(e.getMessage(),e);
        }
    }
    private void jbInit() throws Exception {
        // 初始化连接池
        pool = new ConnectionPool();
        pool.initialize("IPDiscover.properties");
    }
    
    public String getAddress(String sn, String myip, String clientHost) {
        String anotherIP = "0.0.0.0";
        Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement pstmt = null;

        //sanity check client host
        String clientHostName;
        // A trailing dot is forced so the split below always finds a dot; "vpn1.example.org"
        // becomes "vpn1.example.org.". A null clientHost throws here, before the try block, so the
        // exception reaches the caller.
        if (!clientHost.endsWith(".")) clientHostName = clientHost + ".";
        else clientHostName = clientHost;

        // Splits at the first dot: "vpn1.example.org." gives host "vpn1" and domain
        // "example.org.", with the trailing dot kept. A bare "vpn1" gives an empty domain.
        int idx = clientHostName.indexOf('.');
        String host = clientHostName.substring(0 , idx);
        String domain = clientHostName.substring(idx + 1);
        
        logger.info("host=" + host + ",domain=" + domain);
        
        try {
            conn = pool.getConnection();
            
            // update myip and at
            pstmt = conn.prepareStatement("UPDATE vpn SET ip=?, at=? where sn=?");
            pstmt.setString(1, myip);
            pstmt.setTimestamp(2, new Timestamp(new Date().getTime()));
            pstmt.setString(3, sn);
            pstmt.executeUpdate();

            // get another own's ip
            stmt = conn.prepareStatement("SELECT name from vpn where sn=?");
            stmt.setString(1, sn);
            ResultSet rs = stmt.executeQuery();
            rs.next();
            String name = rs.getString("name");
            stmt.close();
            // The partner is any row with the same pair name but a different IP. If both ends
            // report the same IP, no partner is found.
            stmt = conn.prepareStatement("SELECT * from vpn where name=? and ip !=?");
            stmt.setString(1, name);
            stmt.setString(2, myip);
            rs = stmt.executeQuery();
            rs.next();
            // isFirst is true only when next() landed on a row, so an empty result skips the
            // partner branch.
            if (rs.isFirst() && rs.isFirst()) { // a row was found
                anotherIP = rs.getString("ip");

                logger.info("anotherIP=" + anotherIP);
                // check if ip has a domain
                stmt.close();
                stmt = conn.prepareStatement("SELECT * from rr where data=?");
                stmt.setString(1, anotherIP);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    // Reverse lookup by data: an rr row whose data equals the partner IP supplies
                    // the name, and the client's domain is appended to it.
                    anotherIP += ";" + rs.getString("name") + "." + domain;

                    logger.info("anotherIP=" + anotherIP);
                }
                else {
                    // The space keeps the second field present even when the partner IP has no DNS
                    // name.
                    anotherIP += "; "; //add a space if ip has no domain

                    logger.info("anotherIP=" + anotherIP);
                }
            }

            // update DNS
            // update only if ip has changed
            stmt.close();
            // DNS is updated only when the stored hostname for this sn equals clientHostName
            // exactly, trailing dot included.
            stmt = conn.prepareStatement("SELECT * from vpn where hostname=? AND sn=?");
            stmt.setString(1, clientHostName);
            stmt.setString(2, sn);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // look up zone id
                stmt.close();
                // The zone is found by origin using the domain with its trailing dot, for example
                // "example.org.".
                stmt = conn.prepareStatement("SELECT * from soa where origin=?");
                stmt.setString(1, domain);
                rs = stmt.executeQuery();

                rs.next();
                // check if there is row for the domain in soa
                if (rs.isFirst() && rs.isFirst()) { // a row was found
                    int zoneID = rs.getInt("id");

                    logger.info("got zone id: " + zoneID);
                    // look up the host's record
                    stmt.close();
                    stmt = conn.prepareStatement("SELECT * from rr where zone=? AND name=?");
                    stmt.setInt(1, zoneID);
                    stmt.setString(2, host);
                    rs = stmt.executeQuery();
                    // if there is one then we'll update
                    if (rs.next()) {
                        String ipInDb = rs.getString("data");
                        // The rr row is rewritten only when the stored address differs; OK is
                        // appended either way.
                        if (!ipInDb.equals(myip)) {
                            stmt.close();
                            stmt = conn.prepareStatement("UPDATE rr SET data=? where zone=? AND name=?");
                            stmt.setString(1, myip);
                            stmt.setInt(2, zoneID);
                            stmt.setString(3, host);
                            stmt.execute();

                            logger.info("update rr for " + host + "/" + myip);
                        }
                        anotherIP += ";OK";

                        logger.info("anotherIP=" + anotherIP);
                    }
                    else {
                        // else we'll insert
                        stmt.close();
                        // A new A record is created with a 60-second TTL when the zone has no row
                        // for this host.
                        stmt = conn.prepareStatement("INSERT INTO rr (zone, name, type, data,ttl) values (?,?,'A',?,60)");
                        stmt.setInt(1, zoneID);
                        stmt.setString(2, host);
                        stmt.setString(3, myip);
                        stmt.execute();

                        anotherIP += ";OK";

                        logger.info("anotherIP=" + anotherIP);

                        logger.info("insert rr for " + host + "/" + myip);
                    }
                }
                else { // this should not happen
                    anotherIP += ";FAIL";

                    logger.info("anotherIP=" + anotherIP);

                    logger.warn("could not found " + domain + " in soa");
                }
            }
            else {
                logger.warn("could not UPDATE IP FOR " + clientHostName);
                anotherIP += ";FAIL";

                logger.info("anotherIP=" + anotherIP);
            }

        }
        catch (Exception ex) {
            // On any exception, the string built so far is returned, so the result may lack the
            // status field.
            logger.warn(ex.getMessage(),ex);
        }
        finally {
            // 关闭连接，释放资源
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (Exception ex) {
                }
            }
        }
        return anotherIP;
    }

    /**
     * Returns false if the name already exists or if either insert fails. The first row stays in
     * the table if the second insert fails.
     */
    public  boolean addVpnPair(String pairName, String hostname1, String hostname2) {
        if(isExit(pairName)) {
           logger.info(pairName + " has added!");
            return false;
        }
        if (!addRecord(pairName,hostname1)) return false;
        if (!addRecord(pairName,hostname2)) return false;
        return true;
    }

    /**
     * Returns true when at least one vpn row has this name. bExit starts true, so a failed query
     * also reports true, which makes addVpnPair refuse the pair.
     */
    public boolean isExit(String pairName) {
        boolean bExit = true;
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = pool.getConnection();
            stmt = con.prepareStatement("select count(*) from vpn where name=?");
            stmt.setString(1, pairName);
            ResultSet rs = stmt.executeQuery();
            rs.next();
            int count = rs.getInt(1);
            if (count == 0) { //not found
                bExit = false;
            }
            else { //found
                bExit = true;
            }
        }
        catch (Exception ex) {
            logger.warn(ex.getMessage(),ex);
        }
        finally {
            // 关闭连接，释放资源
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                }
                catch (Exception ex) {
                }
            }
        }
        return bExit;
    }

    /**
     * Writes one tab-separated line per row of the pair to the log, including each row's sn.
     */
    public void printPair(String pairName) {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = pool.getConnection();
            stmt = con.prepareStatement("SELECT name, hostname, sn from vpn where name=?");
            stmt.setString(1, pairName);
            ResultSet rs = stmt.executeQuery();
            while(rs.next()) {
                String name = rs.getString(1);
                String hostname = rs.getString(2);
                String sn = rs.getString(3);
                logger.info(name + "\t" + hostname + "\t" + sn);
            }
        }
        catch (Exception ex) {
            logger.warn(ex.getMessage(),ex);
        }
        finally {
            // 关闭连接，释放资源
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                }
                catch (Exception ex) {
                }
            }
        }
    }
    
    boolean addRecord(String pairName, String hostname) {
        boolean bSuccess = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = pool.getConnection();
            stmt = conn.prepareStatement("INSERT INTO vpn (name, hostname, sn, ip, at) values (?, ?, ?, ?, ?)");
            stmt.setString(1, pairName);
            stmt.setString(2, hostname);
            stmt.setString(3, getRandomNum32());
            stmt.setString(4, "0.0.0.0"); //ip
            stmt.setTimestamp(5, new Timestamp(new Date().getTime())); //at

            stmt.executeUpdate();
            bSuccess = true;
        }
        catch (Exception ex) {
            logger.warn(ex.getMessage(),ex);
            bSuccess = false;
        }
        finally {
            // 关闭连接，释放资源
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (Exception ex) {
                }
            }
        }
        return bSuccess;
    }
    
    /**
     * Builds a string of 32 decimal digits from a SecureRandom source.
     */
    private String getRandomNum32() {
        Random R = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        for(int i  =0 ; i < 32; i++) {
            //1. generate a uniform random value from 0 to 1
            float n = R.nextFloat();
            //2. get a random integer in a set {0,1,..., 9}
            n = 10.0f * n;
            // nextFloat is in [0, 1), so 10 times it is in [0, 10), and the cast truncates it to a
            // digit from 0 to 9; 0.734 becomes 7.34, which becomes 7.
            int c = (int) n;
            buf.append(c);
        }
        return buf.substring(0);
    }

    /**
     * The first call builds the instance and its pool, and later calls return the same object. The
     * instance is created without any locking.
     */
    public static VpnDM getDataModule() {
        if (myDM == null) {
            myDM = new VpnDM();
        }
        return myDM;
    }

    /**
     * Destroys the shared pool; later calls on this instance cannot borrow connections from it.
     */
    public void shutdown() {
        pool.destroy();
    }

    /**
     * Command line use: adds a pair from three arguments and logs its rows. Any other argument
     * count only logs the usage line.
     */
    public static void main(String[] args) {
        VpnDM vpnDM = VpnDM.getDataModule();
        if (args.length == 3) {
            vpnDM.addVpnPair(args[0], args[1], args[2]);
            vpnDM.printPair(args[0]);
        }
        else {
            logger.info("Usage: java cn.gd.vpn.VpnDM pairName hostname1 hostname2");
        }
        // Destroys the static pool directly, doing the same work as shutdown.
        pool.destroy();
    }
}
