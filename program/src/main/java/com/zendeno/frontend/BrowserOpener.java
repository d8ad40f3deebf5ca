/*
 * Waits on its own thread until the session's browser URL answers with HTTP 200, then opens it
 * once in the system browser. The URL is polled up to MAX_ATTEMPTS times, RETRY_DELAY_MS apart, so
 * the wait lasts about five minutes plus request time at most. interrupt() ends the wait at the
 * next check.
 */
package com.zendeno.frontend;

import com.install4j.api.Util;

import javax.swing.JOptionPane;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BrowserOpener extends Thread {
    private static final int MAX_ATTEMPTS = 300;
    private static final int RETRY_DELAY_MS = 1000;

    private FrontendWindow owner;
    private URL url;
    /**
     * Set by interrupt() and checked on each loop turn, because the InterruptedException thrown
     * out of sleep is swallowed and would not end the loop by itself.
     */
    private boolean interrupted;

    public BrowserOpener(FrontendWindow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        super.interrupt();
    }

    @Override
    public void run() {
        String startUrl = owner.getSessionConfig().getBrowserUrl();
        try {
            url = new URL(startUrl);
        }
        catch (MalformedURLException ex) {
            try {
                url = new URL("http://" + startUrl);
            }
            catch (MalformedURLException e) {
                FrontendUi.showMessageLater(owner.getFrame(), "Error opening browser", "The specified URL is invalid and cannot be opened.", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            if (interrupted)
                return;
            if (isServerReady()) {
                Util.showUrl(url);
                return;
            }

            try {
                sleep(RETRY_DELAY_MS);
            }
            catch (InterruptedException e) {
                // ignore
            }
        }
    }

    private boolean isServerReady() {
        HttpURLConnection con;
        try {
            con = (HttpURLConnection)url.openConnection();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
                return true;
        }
        catch (IOException e) {
            // ignore
        }
        return false;
    }
}
