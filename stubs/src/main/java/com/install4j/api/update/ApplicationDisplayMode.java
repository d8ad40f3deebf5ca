// Stand-in for the installer runtime's ApplicationDisplayMode: how an update check may interact with the user.
package com.install4j.api.update;

public enum ApplicationDisplayMode {
    GUI
}
