// Stand-in for the installer runtime's Win32Services: Windows services through the service control tool sc.exe;
// a failure carries the Windows error code that sc reports. Off Windows it refuses with
// UnsupportedOperationException.
package com.install4j.runtime.installer.platform.win32;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Win32Services {
    private static final Pattern FAILED = Pattern.compile("FAILED (\\d+)");
    private static final Pattern BINARY = Pattern.compile("BINARY_PATH_NAME\\s*:\\s*(.*)");

    public static class ServiceException extends Exception {
        private final int errorCode;

        public ServiceException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public static String getServiceBinary(String serviceName) throws ServiceException {
        Matcher matcher = BINARY.matcher(sc("qc", serviceName));
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    public static boolean isRunning(String serviceName) throws ServiceException {
        return sc("query", serviceName).contains("RUNNING");
    }

    public static void installService(String serviceName, String displayName, String binary) throws ServiceException {
        sc("create", serviceName, "binPath=", "\"" + binary + "\"", "DisplayName=", displayName, "start=", "demand");
    }

    public static void startService(String serviceName) throws ServiceException {
        sc("start", serviceName);
    }

    private static String sc(String... arguments) throws ServiceException {
        String[] command = new String[arguments.length + 1];
        command[0] = "sc";
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        try {
            WindowsCommand result = new WindowsCommand(command);
            Matcher failed = FAILED.matcher(result.output);
            if (failed.find()) {
                throw new ServiceException(Integer.parseInt(failed.group(1)), result.output.trim());
            }
            return result.output;
        } catch (IOException e) {
            throw new ServiceException(-1, e.getMessage());
        }
    }
}
