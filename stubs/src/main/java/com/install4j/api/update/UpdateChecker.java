// Stand-in for the installer runtime's UpdateChecker. The vendor's update server cannot be reached from here, so
// the check fails the way an unreachable server makes it fail.
package com.install4j.api.update;

import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.net.ConnectException;

public class UpdateChecker {
    public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode)
            throws UserCanceledException, IOException {
        throw new ConnectException("Update server not reachable: " + url);
    }
}
