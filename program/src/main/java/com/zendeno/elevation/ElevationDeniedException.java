/*
 * Thrown by ElevationClient when installing or starting the helper service is refused.
 */
package com.zendeno.elevation;

public class ElevationDeniedException extends Exception {
}
