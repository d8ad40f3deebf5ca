/*
 * Holds a snapshot file and its header, both set once in the constructor.
 */
package com.zendeno.frontend.startcenter;

import com.zendeno.core.snapshot.SnapshotInfo;

import java.io.File;

public class SnapshotSelection
{
  private File           file;
  private SnapshotInfo header;

  public SnapshotSelection(File file, SnapshotInfo header)
  {
    this.file = file;
    this.header = header;
  }

  public File getFile()
  {
    return file;
  }

  public SnapshotInfo getHeader()
  {
    return header;
  }
}
