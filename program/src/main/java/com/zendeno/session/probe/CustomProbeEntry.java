package com.zendeno.session.probe;

/**
 * An entry of a custom probe that its dialog offers for choice; entries are told apart by id.
 */
public interface CustomProbeEntry {

    /**
     * Entries are told apart by this id, so two entries with the same id count as one.
     */
    String getId();
}
