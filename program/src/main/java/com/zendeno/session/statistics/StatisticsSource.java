package com.zendeno.session.statistics;

/**
 * Where an allocation view takes its statistics from.
 */
public interface StatisticsSource {
}
