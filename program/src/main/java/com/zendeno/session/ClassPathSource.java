package com.zendeno.session;

import java.util.List;

/**
 * The jar files and directories that session scripts are compiled with.
 */
public interface ClassPathSource {
    List<String> getJarPaths();
}
