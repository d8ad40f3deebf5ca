package com.zendeno.core.model;

/**
 * How the filter rules of a session are matched: NONE, each rule by the match options it is
 * given, with no default beyond the rules.
 */
public enum MatchMode {
    NONE
}
