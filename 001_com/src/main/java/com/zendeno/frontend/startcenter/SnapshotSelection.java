package com.zendeno.frontend.startcenter;

import com.zendeno.core.snapshot.SnapshotHeader;

import java.io.File;

/**
 * File and header of a snapshot chosen from the recent list.
 */
public class SnapshotSelection
{
  private File           file;
  private SnapshotHeader header;

  public SnapshotSelection(File file, SnapshotHeader header)
  {
    this.file = file;
    this.header = header;
  }

  public File getFile()
  {
    return file;
  }

  public SnapshotHeader getHeader()
  {
    return header;
  }
}
