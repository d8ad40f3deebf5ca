/*
 * Locates the helper executable and the properties file beside it, and reads or writes the port
 * the helper listens on. The constructor loads that file only if it exists. If it does not, the
 * properties are empty, and getPort throws NumberFormatException because parseInt gets null.
 */
package com.zendeno.elevation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class HelperConfig
{
  private static final String HELPER_DIR = "helper";
  Properties properties;

  public HelperConfig()
    throws IOException
  {
    this.properties = new Properties();
    if (getPropertiesFile().isFile()) {
      InputStream in = new FileInputStream(getPropertiesFile());
      this.properties.load(in);
      in.close();
    }
  }

  public int getPort() {
    return Integer.parseInt(this.properties.getProperty("port"));
  }
  public void setPort(int port) {
    this.properties.setProperty("port", String.valueOf(port));
  }
  public void save() throws IOException {
    OutputStream out = new FileOutputStream(getPropertiesFile());
    this.properties.store(out, "");
    // Rewriting the file changes its modification time, which is what ElevationClient's wait loop
    // polls for.
    out.close();
  }

  public static File getPropertiesFile() {
    File dir = getHelperExecutable().getParentFile();
    return new File(dir, "jphelper.properties");
  }

  public static File getHelperExecutable() {
    String moduleName = System.getProperty("exe4j.moduleName");
    File dir;
    // With module C:\app\prog.exe the result is C:\app\helper\jphelper.exe, and with
    // C:\app\helper\x.exe it is C:\app\helper\jphelper.exe. With no module name,
    // user.dir\src\service is used.
    if (moduleName != null) {
      dir = new File(moduleName).getParentFile();
      if (!dir.getName().equals("helper"))
        dir = new File(dir, "helper");
    }
    else {
      dir = new File(System.getProperty("user.dir"), "src\\service");
    }
    return new File(dir, "jphelper.exe");
  }
}
