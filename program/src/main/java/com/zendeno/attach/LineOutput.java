package com.zendeno.attach;

/**
 * Output of a console tool, one line at a time; its status messages are printed as lines.
 */
public interface LineOutput extends StatusOutput {
    void printLine(String line);

    /**
     * Status messages become plain lines, so a console tool implements only printLine.
     */
    @Override
    default void showMessage(String message) {
        printLine(message);
    }
}
