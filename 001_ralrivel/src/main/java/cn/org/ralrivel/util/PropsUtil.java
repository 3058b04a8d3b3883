/*
 * Wraps a pair of java.util.Properties tables: the settings that can be saved, and a defaults
 * table behind them that lookups fall back to. The File constructor reads the file once and
 * remembers it so saveCurrentProperties can write back to the same path. Because store writes only
 * the main table, anything placed in the defaults through setTemporaryProperty is readable but
 * never saved. The setters keep one rule: an empty value hides a non-empty default by storing ""
 * rather than removing the key, so the default does not show through again.
 */
package cn.org.ralrivel.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Properties file wrapper with load, save and default handling.
 */
public class PropsUtil {
  /**
   * Loger.
   */
  static Logger logger = Logger.getLogger(PropsUtil.class);

  /**
   * Saved values; because it is built over defaultProps, a lookup that misses here falls back to
   * the defaults.
   */
  private Properties props;

  /**
   * Target of saveCurrentProperties; it stays null when the no-argument constructor is used.
   */
  private File propsFile;

  /**
   * Fallback values that are not written by store.
   */
  private Properties defaultProps;

  /**
   * Init from cmd mode .
   */
  public PropsUtil() {
    defaultProps = new Properties();
    props = new Properties(defaultProps);
  }

  /**
   * Init from arguments .
   * @param file File
   */
  public PropsUtil(File file) {
    propsFile = file;
    defaultProps = new Properties();
    props = new Properties(defaultProps);

    // If the file is missing or unreadable, the error is only logged and the object stays usable
    // with empty tables.
    try {
      FileInputStream fis = new FileInputStream(file);
      loadProps(fis);
      if (fis != null) {
        fis.close();
      }
    }
    catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
      logger.warn("current Dir: " + System.getProperty("user.dir"));
      logger.warn("Error while loading properties \"" + file + "\"!");

    }
  }

  /**
   * Init from arguments .
   * @param filename String
   */
  public PropsUtil(String filename) {
    this(new File(filename));
  }

  /**
   * Save temporary proteries.
   *
   * @param comment String
   */
  public void saveCurrentProperties(String comment) {
    try {
      FileOutputStream out = new FileOutputStream(propsFile);
      props.store(out, comment);
      if (out != null) {
        out.close();
      }

    }
    catch (IOException ioEx) {
      logger.warn(ioEx.getMessage(), ioEx);
    }
  }

  /**
   * Init from InputStream.
   *
   * @param in InputStream
   * @throws IOException
   */
  public void loadProps(InputStream in) throws IOException {
    // loadProps closes the stream it is given, so callers must not reuse it afterwards.
    props.load(new BufferedInputStream(in));
    in.close();
  }

  /**
   * retumn property.
   *
   * @param name String property.
   * @return String
   */
  public final String getProperty(String name) {
    return props.getProperty(name);
  }

  /**
   * return property .
   *
   * @param name String => property name.
   * @param defvalue String => default string when is empty
   * @return String
   */
  public final String getProperty(String name, String defvalue) {
    return props.getProperty(name, defvalue);
  }

  /**
   * return property .
   *
   * @param name String => property name.
   * @param args Object[] Arguments
   * @return String
   */
  public final String getProperty(String name, Object[] args) {
    // A missing key returns the key itself. With args, the pattern is filled by MessageFormat:
    // "greet" = "Hi {0}" with args {"Bob"} gives "Hi Bob".
    if (name == null) {
      return null;
    }
    else if (args == null) {
      return props.getProperty(name, name);
    }
    else {
      return MessageFormat.format(props.getProperty(name, name), args);
    }
  }

  /**
   * return boolean property .
   *
   * @param name String
   * @return boolean
   */
  public final boolean getBooleanProperty(String name) {
    return getBooleanProperty(name, false);
  }

  /**
   * return boolean property .
   *
   * @param name String
   * @param defaultValue boolean
   * @return boolean
   */
  public final boolean getBooleanProperty(String name, boolean defaultValue) {
    String value = getProperty(name);
    if (value == null) {
      return defaultValue;
    }
    else if (value.equals("true") || value.equals("yes") || value.equals("on")) {
      return true;
    }
    else if (value.equals("false") || value.equals("no") || value.equals("off")) {
      return false;
    }
    else {
      return defaultValue;
    }
  }

  /**
   * set property .
   * @param name String name of the property to set to new value.
   * @param value String new value for the property.
   */
  public final void setProperty(String name, String value) {
    // See if we're actually changing the property value. If not, don't do
    if (value == null || value.length() == 0) {
      // A non-empty default is masked by an empty entry; otherwise the key is simply dropped.
      String prop = (String) defaultProps.get(name);
      if (prop == null || prop.length() == 0) {
        // no default value, so remove it.
        props.remove(name);
      }
      else {
        props.put(name, "");
      }
    }
    else if (value.equals(getProperty(name))) {
      return;
    }
    else {
      // Set property to hold new value
      props.put(name, value);
    }
  }

  /**
   * Set Temporary Property.
   *
   * @param name String
   * @param value String
   */
  public final void setTemporaryProperty(String name, String value) {
    // The key is removed from the main table first so the new default is not shadowed by an older
    // saved value.
    props.remove(name);
    defaultProps.put(name, value);
  }

  /**
   * set boolean proeprty .
   * @param name String property name
   * @param value boolean new property value
   */
  public final void setBooleanProperty(String name, boolean value) {
    setProperty(name, value ? "true" : "false");
  }

  /**
   * unset property .
   * @param property String
   */
  public final void unsetProperty(String property) {
    // The effect is the same as setProperty with an empty value: a defaulted key keeps "" and any
    // other key is removed.
    if (defaultProps.get(property) != null) {
      props.put(property, "");
    }
    else {
      props.remove(property);
    }
  }

  /**
   * remove property from list .
   * @param property String
   */
  public final void resetProperty(String property) {
    // Unlike unsetProperty, this always removes the key, so any default becomes visible again.
    props.remove(property);
  }

  /**
   * Name under which the native library base is registered; the loader adds the platform's prefix
   * and suffix (libbase.so, base.dll).
   * @param base String library name without prefix or suffix
   * @return String
   */
  public static String getLibName(String base) {
    return base;
  }
}
