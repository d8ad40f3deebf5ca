/*
 * Thrown by ElevationClient when the elevated launch of the helper fails.
 */
package com.zendeno.elevation;

public class NoElevationException extends Exception {
}
