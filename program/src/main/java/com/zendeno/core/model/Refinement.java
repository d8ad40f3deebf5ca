package com.zendeno.core.model;

/**
 * One step of a reference query after the references are collected: the analysis' reference walker
 * goes on from each object found to the objects the step selects.
 */
public class Refinement {
}
