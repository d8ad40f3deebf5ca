/*
 * Reads the JVM's os.name, os.arch, os.version and sun.arch.abi once at class load into a
 * PlatformInfo. Its string tests classify the operating system and CPU. From them the class
 * derives platform names such as linux-x64, native library file names, library path variable
 * names, script conventions, launcher names and a temp directory. A static initializer turns the
 * first OS test that matches into the osType code, and the no-argument getters pass that code to
 * the public ...For(int) variants, which can also answer for another OS. Some methods ask
 * install4j's Util about Windows and macOS, while the rest use PlatformInfo.
 */
package com.zendeno.install;

import com.install4j.api.Util;
import com.install4j.api.windows.WinFileSystem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Handle location of resources and determine the OS/CPU platform
 */
public class PathUtils {

  /**
   * OS codes held in osType and taken by libraryPathEnvVarFor, scriptExtensionsFor and
   * commentPrefixFor; any code those switches don't name, UNKNOWN_OS included, falls to their
   * default branch.
   */
  public static final int UNKNOWN_OS = 0;
  public static final int WINDOWS_OS = 1;
  public static final int LINUX_OS = 2;
  public static final int SOLARIS_OS = 3;
  public static final int MACOS_OS = 4;
  public static final int HPUX_OS = 5;
  public static final int AIX_OS = 6;

  public static final int FREEBSD_OS = 7;

  /**
   * Exact, case-sensitive os.arch values that is64BitArch counts as 64-bit; PlatformInfo treats
   * the first two as x64.
   */
  private static final String ARCH_AMD64 = "amd64";
  private static final String ARCH_X86_64 = "x86_64";
  private static final String ARCH_SPARCV9 = "sparcv9";
  private static final String ARCH_PPC64 = "ppc64";
  private static final String ARCH_IA64W = "IA64W";
  private static final String ARCH_PA_RISC20W = "PA_RISC2.0W";
  private static final String ARCH_AARCH64 = "aarch64";

  public static final String PLATFORM_UNKNOWN = "unknown";

  public static final String PLATFORM_WINDOWS = "windows";
  public static final String PLATFORM_LINUX_X86 = "linux-x86";
  public static final String PLATFORM_SOLARIS_SPARC = "solaris-sparc";
  public static final String PLATFORM_MACOS = "macos";

  public static final String PLATFORM_WINDOWS_X64 = "windows-x64";
  public static final String PLATFORM_LINUX_X64 = "linux-x64";
  public static final String PLATFORM_SOLARIS_SPARCV9 = "solaris-sparcv9";
  public static final String PLATFORM_SOLARIS_X86 = "solaris-x86";
  public static final String PLATFORM_SOLARIS_X64 = "solaris-x64";

  public static final String PLATFORM_HPUX_PARISC = "hpux-parisc";
  public static final String PLATFORM_HPUX_PARISC64 = "hpux-parisc64";
  public static final String PLATFORM_HPUX_IA64N = "hpux-ia64n";
  public static final String PLATFORM_HPUX_IA64W = "hpux-ia64w";

  public static final String PLATFORM_AIX_PPC = "aix-ppc";

  public static final String PLATFORM_AIX_PPC64 = "aix-ppc64";

  public static final String PLATFORM_FREEBSD_X86 = "freebsd-x86";

  public static final String PLATFORM_FREEBSD_X64 = "freebsd-x64";

  public static final String PLATFORM_LINUX_PPC = "linux-ppc";
  public static final String PLATFORM_LINUX_PPC64 = "linux-ppc64";
  public static final String PLATFORM_LINUX_ARM = "linux-arm";
  public static final String PLATFORM_LINUX_ARMHF = "linux-armhf";
  public static final String PLATFORM_LINUX_AARCH64 = "linux-aarch64";

    /**
     * Read once when the class loads, so later changes to these system properties are not seen by
     * anything here.
     */
    public static final String OS_NAME = System.getProperty("os.name");
    public static final String OS_ARCH = System.getProperty("os.arch");
    public static final String OS_VERSION = System.getProperty("os.version");
      /**
       * Empty when the JVM does not set sun.arch.abi, and then the gnueabi check in PlatformInfo
       * never matches.
       */
      public static final String SUN_ARCH_ABI = System.getProperty("sun.arch.abi", "");

  public static final String PATH_SEPARATOR = System.getProperty("path.separator");

    private PathUtils() {
    }

    private static final String LIBRARY_PATH_PROPERTY = "java.library.path";

  /**
   * Starts as 0, which is UNKNOWN_OS, until the static block below assigns it.
   */
  private static int osType;

  /**
   * Static initializers run in textual order, so this must stay after OS_NAME, OS_ARCH, OS_VERSION
   * and SUN_ARCH_ABI and before the static block; placed after that block, it would still be null
   * when osType is computed.
   */
  public static final PlatformInfo platformInfo = new PlatformInfo(OS_NAME, OS_ARCH, OS_VERSION, SUN_ARCH_ABI);

    static {
        // The first test that passes sets the code: 'SunOS' fails the Windows and Linux tests and
        // ends at SOLARIS_OS, and a name that no test accepts leaves UNKNOWN_OS.
        if (isWindows()) osType = WINDOWS_OS;
        else if (isLinux()) osType = LINUX_OS;
        else if (isSolaris()) osType = SOLARIS_OS;
        else if (isMacOs()) osType = MACOS_OS;
        else if (isHpUx()) osType = HPUX_OS;
        else if (isAix()) osType = AIX_OS;
        else if (isFreeBsd()) osType = FREEBSD_OS;
        else osType = UNKNOWN_OS;
    }

    /**
     * Add a dir to the library path
   * @param file dir file
     */
  public static boolean addToLibraryPath(File file) {

    // Null returns false before the property is read or changed.
    if (file == null) {
      return false;
    }

    // A null, empty or whitespace-only old value is not joined, so the new directory becomes the
    // whole path.
    String oldLibPath = System.getProperty(LIBRARY_PATH_PROPERTY);
    String newLibPath = file.getPath();

    if (oldLibPath != null && oldLibPath.trim().length() != 0) {
      // Each entry is compared whole, so only an exact entry equal to the new path counts as already
      // present. In that case neither the property nor the class loader cache is touched.
      if (Arrays.asList(oldLibPath.split(Pattern.quote(File.pathSeparator))).contains(newLibPath)) {
        return true;
      }

      // The new directory goes in front and is searched first: with an old value of /a:/b on Unix
      // and a file of /c, the result is /c:/a:/b.
      newLibPath += File.pathSeparator + oldLibPath;
    }

    // The property is set before the reflection step, so it stays changed even when that step
    // fails and false is returned.
    System.setProperty(LIBRARY_PATH_PROPERTY, newLibPath);

    try {
      // ClassLoader caches the parsed library search path in its private static sys_paths field;
      // setting it to null makes the next native library load rebuild it from java.library.path,
      // which otherwise would not pick up the new entry.
      Field fld = ClassLoader.class.getDeclaredField("sys_paths");
      fld.setAccessible(true);
      fld.set(null, null);
    } catch (Exception e) {
      // Any reflective failure, such as a JDK without that field or one that refuses access, ends
      // here with false.
      return false;
    }

    return true;
  }

  /*
  * PlatformInfo functions
  * */

  private static boolean isSolaris() {
    // Each private helper below forwards to the shared platformInfo built from this JVM's
    // properties.
    return platformInfo.isSunOs();
  }

    private static boolean isSolarisSparc() {
        return platformInfo.isSolarisSparc();
    }

    private static boolean isSolarisSparcV9() {
        return platformInfo.isSolarisSparcV9();
    }

    private static boolean isLinux() {
        return platformInfo.isLinux();
    }

    private static boolean isLinuxX86() {
        return platformInfo.isLinuxX86();
    }

    private static boolean isLinuxX64() {
        return platformInfo.isLinuxX64();
    }

    private static boolean isAix() {
        return platformInfo.isAix();
    }

  private static boolean isFreeBsd() {
    return platformInfo.isFreeBsd();
  }

  private static boolean isWindows() {
    return platformInfo.isWindows();
  }

  private static boolean isMacOs() {
    return platformInfo.isMacOs();
  }

  private static boolean isLinuxArm() {
    return platformInfo.isLinuxArm();
  }

  private static boolean isLinuxArmHf() {
    return platformInfo.isLinuxArmHf();
  }

  private static boolean isLinuxPpc() {
    return platformInfo.isLinuxPpc();
  }

  private static boolean isLinuxPpc64() {
    return platformInfo.isLinuxPpc64();
  }

  private static boolean isHpUx() {
    return platformInfo.isHpUx();
  }

  private static boolean isHpUxPaRisc() {
    return platformInfo.isHpUxParisc();
  }

  /**
     * Get the platform name
     * @param use64BitPlatform whether to return the 64-bit platform name
     * @return the platform name
     */
  public static String platformName(boolean use64BitPlatform) {
    // install4j library function
    if (Util.isWindows()) return use64BitPlatform ? PLATFORM_WINDOWS_X64 : PLATFORM_WINDOWS;
    else if (isLinuxX86() || isLinuxX64()) return use64BitPlatform ? PLATFORM_LINUX_X64 : PLATFORM_LINUX_X86;
      // ARM with the "gnueabi" ABI
      else if (isLinuxArmHf()) return PLATFORM_LINUX_ARM;
      else if (isLinuxArm()) return use64BitPlatform ? PLATFORM_LINUX_AARCH64 : PLATFORM_LINUX_ARMHF;
    else if (isSolarisSparc() || isSolarisSparcV9()) return use64BitPlatform ? PLATFORM_SOLARIS_SPARCV9 : PLATFORM_SOLARIS_SPARC;
    else if (isSolaris()) return use64BitPlatform ? PLATFORM_SOLARIS_X64 : PLATFORM_SOLARIS_X86;
    // install4j library function
    else if (Util.isMacOS()) return PLATFORM_MACOS;
    else if (isHpUxPaRisc()) return use64BitPlatform ? PLATFORM_HPUX_PARISC64 : PLATFORM_HPUX_PARISC;
    else if (isHpUx()) return use64BitPlatform ? PLATFORM_HPUX_IA64W : PLATFORM_HPUX_IA64N;
    else if (isAix()) return use64BitPlatform ? PLATFORM_AIX_PPC64 : PLATFORM_AIX_PPC;
    else if (isLinuxPpc() || isLinuxPpc64()) return use64BitPlatform ? PLATFORM_LINUX_PPC64 : PLATFORM_LINUX_PPC;
      else if (isFreeBsd()) return use64BitPlatform ? PLATFORM_FREEBSD_X64 : PLATFORM_FREEBSD_X86;

    else return PLATFORM_UNKNOWN;
  }

    /**
     * Get the OS family
     * @return the OS family, e.g., windows
     */
    public static String osFamily() {
        // The family is the text of the 32-bit name before its first dash, and names without a
        // dash come back whole. For example, on Linux with os.arch aarch64 and no gnueabi ABI,
        // platformName(false) fails the x86, x64 and gnueabi tests, matches the ARM test and
        // returns linux-armhf, so the family is linux.
        String platformName = platformName(false);
        int dashPos = platformName.indexOf('-');
        if (dashPos > -1) return platformName.substring(0, dashPos);
        else return platformName;
    }

    /**
     * Turn a base name of a native library into the file name of that library on the platform of this class
     * @param baseName the base name
     * @return the name
     */
    public static String libraryFileName(String baseName) {
        // install4j library function
        if (Util.isWindows()) return baseName + ".dll";
        else if (Util.isMacOS()) return "lib" + baseName + ".jnilib";
        else if (isHpUxPaRisc()) return "lib" + baseName + ".sl";
        else return "lib" + baseName + ".so";
    }

    /**
     * @return the name of the shared library suffix
     */
    public static String sharedLibraryExtension() {
        // install4j library function
        if (Util.isWindows()) return "dll";
        else if (Util.isMacOS()) return "dylib";
        else if (isHpUxPaRisc()) return "sl";
        else return "so";
    }

    /**
     * @return the name of the environment variable with the library path (e.g. PATH or LD_LIBRARY_PATH)
     */
    public static String libraryPathEnvVar() {
        // Uses the OS code chosen at class load.
        return libraryPathEnvVarFor(osType);
    }

    /**
     * Answers for any OS code, not only the running one; Linux, Solaris, FreeBSD, UNKNOWN_OS and
     * any unlisted int all get LD_LIBRARY_PATH through the default branch.
     */
    public static String libraryPathEnvVarFor(int osType) {
        switch (osType) {
            case WINDOWS_OS: return "PATH";
            case MACOS_OS: return "DYLD_LIBRARY_PATH";
            case HPUX_OS: return "SHLIB_PATH";
            case AIX_OS: return "LIBPATH";
            default: return "LD_LIBRARY_PATH";
        }
    }

  /**
     * @return file name of the java launcher on the current platform
     */
    public static String javaLauncherName() {
      // On Windows this is javaw.exe, the launcher without a console window; javaExecutableName
      // gives java.exe instead.
      return Util.isWindows() ? "javaw.exe" : "java";
    }

  /**
   * @return file name of the Java web start launcher on the current platform
   */
  public static String javawsName() {
    return Util.isWindows() ? "javaws.exe" : "javaws";
  }

  /**
   * @return file name of the java executable on the current platform
   */
  public static String javaExecutableName() {
    return Util.isWindows() ? "java.exe" : "java";
  }


  /**
     * @return file name of the javadoc executable on the current platform
     */
    public static String javadocName() {
      return Util.isWindows() ? "javadoc.exe" : "javadoc";
    }

    /**
     * Determines whether the architecture reported by the JVM is a known 64-bit architecture
     * @return whether the os.arch value represents a 64 bit platform
     */
    public static boolean is64BitPlatform() {
        // Looks only at this JVM's os.arch string, checked against the list in is64BitArch.
        return platformInfo.isKnown64BitArch();
    }

    /**
     * Determines whether a given platform architecture name represents a 64 bit platform
     * @param architecture target platform architecture
     * @return whether the architecture represents a 64 bit platform
     */
    public static boolean is64BitArch(String architecture) {
        // Matching is exact and case-sensitive, so 'aarch64' and 'IA64W' count as 64-bit but
        // 'AMD64', 'x86' and 'ppc64le' do not; a null argument throws NullPointerException.
        return architecture.equals(ARCH_AMD64) || architecture.equals(ARCH_X86_64) || architecture.equals(ARCH_SPARCV9)
        || architecture.equals(ARCH_PPC64) || architecture.equals(ARCH_IA64W) || architecture.equals(ARCH_PA_RISC20W) || architecture.equals(ARCH_AARCH64);
    }

    /**
     * Filled on the first call to getScriptExtensions and reused afterwards.
     */
    private static String[] scriptExtensions;

    /**
     * @return the list of script extensions on this platform. "" stands for executable scripts on UNIX platforms.
     */
    public static String[] getScriptExtensions() {
        // Every later call returns this same array, so a caller that changes its entries changes
        // what all later callers see.
        if (scriptExtensions == null) scriptExtensions = scriptExtensionsFor(osType);
        return scriptExtensions;
    }

    public static String[] scriptExtensionsFor(int osType) {
        switch (osType) {
            // Windows gets bat then cmd; every other code, unknown ones included, gets the Unix
            // pair.
            case WINDOWS_OS: return new String[] {"bat", "cmd"};
            default: return new String[] {"", "sh"};
        }
    }

    /**
     * @return the prefix for line comments in script files
     */
    public static String getCommentPrefix() {
        return commentPrefixFor(osType);
    }

    public static String commentPrefixFor(int osType) {
        // Windows scripts take the batch keyword rem, and every other code gets the shell's #.
        switch (osType) {
            case WINDOWS_OS: return "rem";
            default: return "#";
        }
    }

    /**
     * Picks a directory without checking that it exists. On Windows it takes the first of TMP,
     * TEMP, USERPROFILE, install4j's Windows directory, SystemRoot and finally c:\windows that is
     * set. On macOS it takes TMPDIR, or /tmp if that is not set. Everywhere else it is /tmp.
     */
    public static String getTempDirectory() {
        if (Util.isWindows()) {
            String tempDirPath = System.getenv("TMP");
            if (tempDirPath == null)
                tempDirPath = System.getenv("TEMP");
            if (tempDirPath == null)
                tempDirPath = System.getenv("USERPROFILE");
            if (tempDirPath == null) {

              // Any Throwable from the install4j call is swallowed, which leaves tempDirPath null,
              // so the SystemRoot and literal fallbacks still apply.
              try {
                File winDirectory = WinFileSystem.getWindowsDirectory();
                if (winDirectory != null) {
                  tempDirPath = winDirectory.getAbsolutePath();
                }
              } catch (Throwable t) {}

            }
            if (tempDirPath == null)
                tempDirPath = System.getenv("SystemRoot");
            if (tempDirPath == null)
                tempDirPath = "c:\\windows";
            return tempDirPath;
        } else if (Util.isMacOS()) {
            String tempDirPath = System.getenv("TMPDIR");
            if (tempDirPath == null)
                tempDirPath = "/tmp";
            return tempDirPath;
        } else {
            return "/tmp";
        }
    }



  /**
   * isEnabled is the only instance method, so it is called through this shared object; the
   * single-flag tests are static.
   */
  public static final FeatureFlags FEATURE_FLAGS = new FeatureFlags();

  /**
   * Features switched on for a run by system properties (false when absent): the extended set of
   * integration wizards, the basic set (which leaves some out), the start center's large layout.
   */
  public static class FeatureFlags {
    public static boolean isExtended() {
      // Boolean.getBoolean is true only when the property's text equals 'true', ignoring case, and
      // the property is read on each call, so a value set later takes effect at once.
      return Boolean.getBoolean("zendeno.extended");
    }

    public static boolean isBasic() {
      return Boolean.getBoolean("zendeno.basic");
    }

    public static boolean isLargeLayout() {
      return Boolean.getBoolean("zendeno.largeLayout");
    }

    /**
     * Whether any of the flags is set.
     */
    public boolean isEnabled() {
      return isExtended() || isBasic() || isLargeLayout();
    }
  }

  /**
   * OS name, architecture, version and ABI of a platform with checks for known platforms
   */
  public static class PlatformInfo {
    /**
     * osName, osArch and, for the version tests, osVersion must be non-null, because the tests
     * call methods on them directly; abi may be null, since it is only compared through
     * "gnueabi".equals.
     */
    private String osName;
    private String osArch;
    private String osVersion;
    private String abi;

    public PlatformInfo(String osName, String osArch, String osVersion, String abi) {
      this.osName = osName;
      this.osArch = osArch;
      this.osVersion = osVersion;
      this.abi = abi;
    }

    public boolean isSunOs() {
      // An exact, case-sensitive match, unlike the Linux, Windows and macOS tests, which
      // lower-case the name and check a prefix.
      return osName.equals("SunOS");
    }

    public boolean isSolarisSparc() {
      return isSunOs() && osArch.equals("sparc");
    }

    public boolean isSolarisX86() {
      return isSunOs() && isX86();
    }

    public boolean isSolarisX64() {
      return isSunOs() && isAmd64();
    }

    public boolean isSolarisSparcV9() {
      return isSunOs() && osArch.equals(ARCH_SPARCV9);
    }

    public boolean isLinux() {
      // A prefix test on the lower-cased name, so 'Linux' and 'LINUX' both pass.
      return osName.toLowerCase().startsWith("linux");
    }

    public boolean isLinuxX86() {
      return isLinux() && isX86();
    }

    public boolean isLinuxX64() {
      return isLinux() && isAmd64();
    }

    public boolean isAix() {
      return osName.toLowerCase().equals("aix");
    }

    public boolean isFreeBsd() {
      return osName.toLowerCase().equals("freebsd");
    }

    public boolean isFreeBsdX86() {
      return isFreeBsd() && isX86();
    }

    public boolean isFreeBsdX64() {
      return isFreeBsd() && isAmd64();
    }

    public boolean isAixPpc64() {
      return isAix() && osArch.equals(ARCH_PPC64);
    }

    public boolean isWindows() {
      return osName.toLowerCase().startsWith("win");
    }

    public boolean isWindowsX86() {
      return isWindows() && isX86();
    }

    public boolean isWindowsX64() {
      return isWindows() && isAmd64();
    }

    public boolean isMacOs() {
      return osName.toLowerCase().startsWith("mac");
    }

    public boolean isMacOs105() {
      return isMacOs() && osVersion.startsWith("10.5");
    }

    public boolean isLinuxArm() {
      // Also true on aarch64, because isArm accepts it.
      return isLinux() && isArm();
    }

    public boolean isLinuxAarch64() {
      return isLinux() && isAarch64();
    }

    public boolean isLinuxArmHf() {
      // Needs both an arm or aarch64 arch and an ABI string of exactly gnueabi.
      return isLinux() && isGnuEabi();
    }

    public boolean isLinuxPpc() {
      return isLinux() && isPpc();
    }

    public boolean isLinuxPpc64() {
      return isLinux() && isPpc64();
    }

    private boolean isPpc() {
      return osArch.equals("ppc");
    }

    private boolean isPpc64() {
      return osArch.equals(ARCH_PPC64);
    }

    private boolean isGnuEabi() {
      return isArm() && "gnueabi".equals(abi);
    }

    private boolean isArm() {
      // Any os.arch that begins with arm counts, such as armv7l, along with anything isAarch64
      // accepts.
      return osArch.startsWith("arm") || isAarch64();
    }

    private boolean isAarch64() {
      return osArch.startsWith(ARCH_AARCH64);
    }

    public boolean isWindows2000OrXp() {
      return osName.startsWith("Windows 2000") || osName.startsWith("Windows XP");
    }

    public boolean isWindowsXp() {
      return osName.startsWith("Windows XP");
    }

    public boolean isWindowsVistaOrNt6() {
      // For example, 'Windows NT (unknown)' with os.version '6.2' passes, while the same name with
      // '10.0' does not.
      return osName.toLowerCase().startsWith("windows vista") || (osName.toLowerCase().startsWith("windows nt") && osVersion.startsWith("6"));
    }

    public boolean isHpUx() {
      return osName.equals("HP-UX");
    }

    public boolean isHpUxParisc() {
      // True for either HP-UX PA-RISC arch string, PA_RISC2.0 or the PA_RISC2.0W that is64BitArch
      // counts as 64-bit.
      return isHpUxPaRisc20() || isHpUxPaRisc20W();
    }

    public boolean isHpUxPaRisc20() {
      return isHpUx() && osArch.equals("PA_RISC2.0");
    }

    public boolean isHpUxPaRisc20W() {
      return isHpUx() && osArch.equals(ARCH_PA_RISC20W);
    }

    public boolean isKnown64BitArch() {
      return is64BitArch(osArch);
    }

    private boolean isX86() {
        // Any os.arch containing 86 but not 64 counts: 'x86', 'i386' and 'i686' pass, 'x86_64'
        // fails on the 64, and 'amd64' fails for lacking 86.
        return osArch.contains("86") && !osArch.contains("64");
    }

    private boolean isAmd64() {
      // Only these two exact names count, and case matters.
      return osArch.equals(ARCH_AMD64) || osArch.equals(ARCH_X86_64);
    }

    @Override
    public String toString() {
      return "PlatformRepresentation{" +
          "osName='" + osName + '\'' +
          ", osArch='" + osArch + '\'' +
          ", osVersion='" + osVersion + '\'' +
          '}';
    }
  }
}
