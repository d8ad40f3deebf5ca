package com.zendeno.session;

/**
 * The settings of a project whose scripts the script editor edits.
 */
public class ProjectSettings {
}
