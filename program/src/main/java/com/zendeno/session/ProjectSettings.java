package com.zendeno.session;

/**
 * The settings of a project whose scripts the script editor edits: the class path the scripts are
 * compiled with.
 */
public interface ProjectSettings extends ClassPathSource {
}
