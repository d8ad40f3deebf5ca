// Stand-in for the installer runtime's UserCanceledException: thrown when the user cancels a console prompt
// (end of input).
package com.install4j.api.context;

public class UserCanceledException extends Exception {
    public UserCanceledException() {
        super("canceled by the user");
    }
}
