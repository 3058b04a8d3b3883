package cn.org.ralrivel.db;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class ConnectionPool {

  static Logger logger = Logger.getLogger(ConnectionPool.class);


  private PoolInfo poolInfo = new PoolInfo();

  /**
   * Creates and initializes the pooling driver from a properties file.
   * <p>
   * The file is looked up as a class path resource first and then as a file.
   * It supplies the keys <code>JDBCDriver</code>,
   * <code>JDBCConnectionURL</code>, <code>User</code>, <code>Password</code>
   * and <code>PoolName</code>.
   * </p>
   * 
   * @param config
   *          path of the properties file
   */
  public boolean initialize(String config) throws Exception {
    // 加载属性
    loadConfig(config);
    // Load the JDBC driver
    try {
      // A missing driver class is only logged, so the pool is still set up and the failure shows
      // up later, when getConnection returns null.
      Class.forName(poolInfo.jdbcDriver);
    } catch (ClassNotFoundException e) {
      logger.warn(e.getMessage(), e);
    }
    // Registers the pool under poolInfo.poolName. A second call with the same name registers it
    // again under that name.
    setupDriver();
    return true;
  }

  /**
   * Creates and initializes the pooling driver from the given pool settings.
   * A missing pool name is replaced by <code>POOL</code>.
   * 
   * @param poolInfo
   *          JDBC driver, connection URL, user, password and pool name
   */
  public boolean initialize(PoolInfo poolInfo) throws Exception {
    // This keeps the caller's object rather than a copy, so filling in the default name below also
    // changes the caller's PoolInfo.
    this.poolInfo = poolInfo;
    if (this.poolInfo.poolName == null) {
      this.poolInfo.poolName = "POOL";
    }
    // 加载驱动
    try {
      Class.forName(poolInfo.jdbcDriver);
    } catch (ClassNotFoundException e) {
      logger.warn(e.getMessage(), e);
    }
    setupDriver();
    return true;
  }

  /**
   * get one connection.
   */
  public Connection getConnection() {
    Connection conn = null;
    try {
      // The pool name must match the one registered in setupDriver. On failure, including after
      // destroy, this returns null rather than throwing.
      conn = DriverManager.getConnection(new StringBuffer().append(
          "jdbc:apache:commons:dbcp:").append(poolInfo.poolName).toString());
    } catch (SQLException e) {
      logger.warn(e.getMessage(), e);
    }
    return conn;
  }


  public String printPoolStatus() {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("--ConnectionPool--\r\n");
    try {
      PoolingDriver driver = (PoolingDriver) DriverManager
          .getDriver("jdbc:apache:commons:dbcp:");
      // If destroy has already run, the pool named here may no longer be registered.
      ObjectPool connectionPool = driver.getConnectionPool(poolInfo.poolName);
      sbuf.append(new StringBuffer().append("NumActive: ").append(
          connectionPool.getNumActive()).append("\r\n").toString());
      sbuf.append(new StringBuffer().append("NumIdle: ").append(
          connectionPool.getNumIdle()).append("\r\n").toString());

    } catch (SQLException e) {
      logger.warn(e.getMessage(), e);
    }
    return sbuf.toString();

  }

  /**
   * do init
   * 
   * @throws Exception
   */
  private void setupDriver() throws Exception {
    // The pool starts without a factory. The PoolableConnectionFactory constructor below attaches
    // itself to it.
    ObjectPool connectionPool = new GenericObjectPool(null);
    ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(
        poolInfo.jdbcConnectionURL, poolInfo.jdbcUser, poolInfo.jdbcPassword);
    // the poolable factory attaches itself to the pool
    new PoolableConnectionFactory(
        connectionFactory, connectionPool, null, null, false, true);
    // Loading PoolingDriver registers it with DriverManager, so this must run before getDriver
    // looks up the dbcp URL prefix.
    Class.forName("org.apache.commons.dbcp.PoolingDriver");
    PoolingDriver driver = (PoolingDriver) DriverManager
        .getDriver("jdbc:apache:commons:dbcp:");
    driver.registerPool(poolInfo.poolName, connectionPool);
  }

  public void printDriverStats() throws Exception {
    PoolingDriver driver = (PoolingDriver) DriverManager
        .getDriver("jdbc:apache:commons:dbcp:");
    ObjectPool connectionPool = driver.getConnectionPool(poolInfo.poolName);
    logger.info(new StringBuffer().append("NumActive: ").append(
        connectionPool.getNumActive()).toString());
    logger.info(new StringBuffer().append("NumIdle: ").append(
        connectionPool.getNumIdle()).toString());

  }

  /**
   * destroy, will close the driver
   */
  public void destroy() {
    try {
      PoolingDriver driver = (PoolingDriver) DriverManager
          .getDriver("jdbc:apache:commons:dbcp:");
      // Closes only the pool registered under this name. Other pools on the same driver stay open.
      driver.closePool(poolInfo.poolName);
    } catch (SQLException e) {
      logger.warn(e.getMessage(), e);
    }
  }

  /**
   * Properties.
   */
  Properties jdbcProperties;

  /**
   * Load configuration.
   * 
   * @param fileName
   * @return true once the properties are loaded
   * @exception Exception
   */
  private boolean loadConfig(String fileName) throws Exception {
    boolean rc = false;
    ClassLoader cl = getClass().getClassLoader();
    InputStream in = null;
    // Without a class loader (bootstrap), this falls back to the system class loader. A class path
    // hit takes precedence over a file of the same path.
    if (cl != null) {
      in = cl.getResourceAsStream(fileName);
    } else {
      in = ClassLoader.getSystemResourceAsStream(fileName);
    }
    if (in == null) {
      in = new FileInputStream(fileName);
    }
    if (in == null) {
      throw new Exception(new StringBuffer().append(
          "ConnectionPool configuration file '").append(fileName)
          .append("' not found").toString());
    }
    try {
      // Only these five keys are copied. Any other entries in the file are dropped along with
      // allProperties.
      jdbcProperties = new Properties();
      Properties allProperties = new Properties();
      allProperties.load(in);
      copyProperty(allProperties, jdbcProperties, "JDBCDriver");
      copyProperty(allProperties, jdbcProperties, "JDBCConnectionURL");
      copyProperty(allProperties, jdbcProperties, "User");
      copyProperty(allProperties, jdbcProperties, "Password");
      copyProperty(allProperties, jdbcProperties, "PoolName");
      allProperties.clear();
      // Each consume removes its key, so jdbcProperties is left without these five entries
      // afterwards.
      poolInfo.jdbcDriver = consume(jdbcProperties, "JDBCDriver");
      poolInfo.jdbcConnectionURL = consume(jdbcProperties, "JDBCConnectionURL");
      poolInfo.jdbcUser = consume(jdbcProperties, "User");
      poolInfo.jdbcPassword = consume(jdbcProperties, "Password");
      poolInfo.poolName = consume(jdbcProperties, "PoolName");
      if (poolInfo.poolName == null) {
        poolInfo.poolName = "POOL";
      }

      rc = true;

    } finally {
      // The stream is closed even when load or the copying throws. Close errors are ignored so
      // they cannot hide that exception.
      if (in != null) {
        try {
          in.close();
        } catch (Exception ignore) {
        }
      }
    }
    return rc;
  }

  /**
   * Find & remove a property from properties list.
   * 
   * @param p
   *          Properties to search
   * @param key
   *          Property key
   * @return Value of property at key, or <tt>null</tt> if not found.
   */
  private String consume(Properties p, String key) {
    // Returns null for a null table, a null key or an absent key. In those cases nothing is
    // removed.
    String s = null;
    if (p != null && key != null) {
      s = p.getProperty(key);
      if (s != null) {
        p.remove(key);
      }
    }
    return s;
  }

  /**
   * Copies a property from one list to another when it is present.
   */
  private void copyProperty(Properties from, Properties to, String key) {
    String value = from.getProperty(key);
    if (value != null) {
      to.put(key, value);
    }
  }


  static public class PoolInfo {
    // JDBC driver name.
    public String jdbcDriver;

    // JDBC connection URL.
    public String jdbcConnectionURL;

    // Database user.
    public String jdbcUser;

    // Database password.
    public String jdbcPassword;

    // Pool name.
    public String poolName = "POOL";

    public String getJdbcConnectionURL() {
      return jdbcConnectionURL;
    }

    public String getJdbcDriver() {
      return jdbcDriver;
    }

    public String getJdbcPassword() {
      return jdbcPassword;
    }

    public String getJdbcUser() {
      return jdbcUser;
    }


    public String getPoolName() {
      return poolName;
    }

    public void setPoolName(String poolName) {
      this.poolName = poolName;
    }

    public void setJdbcUser(String jdbcUser) {
      this.jdbcUser = jdbcUser;
    }

    public void setJdbcPassword(String jdbcPassword) {
      this.jdbcPassword = jdbcPassword;
    }

    public void setJdbcDriver(String jdbcDriver) {
      this.jdbcDriver = jdbcDriver;
    }

    public void setJdbcConnectionURL(String jdbcConnectionURL) {
      this.jdbcConnectionURL = jdbcConnectionURL;
    }

  }


  public static void main(String args[]) throws Exception {
    ConnectionPool pool = new ConnectionPool();
    pool.initialize("/tmp/IPDiscover.properties");

    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;

    try {
      // Acquire a connection to the DB from the pool.
      System.out.println("Creating connection.");
      conn = pool.getConnection();

      // Now we'll create a statement and execute the query.
      System.out.println("Creating statement.");
      stmt = conn.createStatement();

      // Execute the query
      System.out.println("Executing statement.");
      rset = stmt.executeQuery("select * from user");

      // Finally, we'll loop through the result set.
      System.out.println("Results:");
      int numcols = rset.getMetaData().getColumnCount();
      while (rset.next()) {
        for (int i = 1; i <= numcols; i++) {
          System.out.print(new StringBuffer().append("\t").append(
              rset.getString(i)).toString());
        }
        System.out.println("");
      }
    } catch (SQLException e) {
      logger.warn(e.getMessage(), e);
    } finally {
      // Close the database resources in the opposite order
      // from which they were opened.
      try {
        // Catching Exception rather than SQLException also absorbs the NullPointerException when
        // an earlier step failed and left this variable null.
        rset.close();
      } catch (Exception ignore) {
      }
      try {
        stmt.close();
      } catch (Exception ignore) {
      }
      try {
        // Closing hands the connection back to the pool. In the stats below it then counts as
        // idle, not active.
        conn.close();
      } catch (Exception ignore) {
      }
    }
    // The pool driver is accessible as a JDBC driver
    // independent of where the connections come from.

    try {
      pool.printDriverStats();
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
    }
    // Shutdown the DBCP pool, close the pools and release all resources.
    try {
      pool.destroy();
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
    }

  }


  /**
   * Replaces the pool settings and initializes the pool with them.
   */
  public void setPoolInfo(PoolInfo poolInfo) throws Exception {
    this.poolInfo = poolInfo;
    // This registers the pool again under the new name. Any pool set up earlier stays registered
    // until destroy.
    initialize(this.poolInfo);
  }

  public PoolInfo getPoolInfo() {
    return this.poolInfo;
  }
}
