package com.zendeno.session.statistics;

/**
 * The details of the allocation statistics that an allocation view shows.
 */
public interface StatisticsDetails {
}
