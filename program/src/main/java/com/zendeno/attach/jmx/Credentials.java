package com.zendeno.attach.jmx;

/**
 * A user name and password for a connection that requires authorization.
 */
public class Credentials {
    private final String userName;
    private final String password;

    /**
     * JmxConnection sends the two as the String[] of JMXConnector.CREDENTIALS, user name first.
     */
    public Credentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Asks the user for a password that a connection needs: that of the user at the host, or that of a private key
     * file.
     */
    public interface PasswordPrompt {
        /**
         * @param retry whether the password given before was wrong
         * @return the password, or null if the user canceled
         */
        String requestPassword(String host, String user, boolean isKeyFile, boolean retry);
    }
}
