// Stand-in for the installer runtime's SpecialFolder: Windows shell folders, each with the environment variable
// that names it.
package com.install4j.api.windows;

public enum SpecialFolder {
    /**
     * Only APPDATA here, unlike the installer runtime's enum, which lists many more shell folders.
     */
    APPDATA("APPDATA");

    final String variable;

    SpecialFolder(String variable) {
        this.variable = variable;
    }
}
