/*
 * Values a start-center panel reports as the kind of session it yields.
 */
package com.zendeno.frontend.startcenter;

public enum AttachType
{
  TYPE_NONE,
  TYPE_SESSION,
  TYPE_ATTACH,
  TYPE_ATTACH_HPROF,
  TYPE_ATTACH_REMOTE,
  TYPE_SNAPSHOT,
  TYPE_COMPARE_SNAPSHOTS,
  TYPE_CANCELED;
}
