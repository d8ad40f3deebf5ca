package com.zendeno.session;

import java.util.List;

/**
 * Something with a class path of its own, such as a session.
 */
public interface ClassPathProvider {
    List<String> getClassPaths();
}
