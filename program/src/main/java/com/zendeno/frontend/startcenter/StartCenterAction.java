/*
 * Lists the four entry points of the start center, each with a title and a description, and turns
 * them into command links in declaration order. toString returns the title. The STARTCENTER link
 * is created already selected, which makes it the default choice.
 */
package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.commandlink.CommandLink;

import java.util.ArrayList;
import java.util.List;

public enum StartCenterAction
{
  STARTCENTER("Profile a demo session or a saved session",
              "ZendeNo comes with several pre-configured demo sessions. You can start them to explore ZendeNo's features."),
  LOCAL_ATTACH("Attach to a locally running JVM",
              "ZendeNo can attach to all locally started JVMs and profile them on the fly, without the need for making " +
              "modifications and restarting them. Some features are not supported in attach mode."),
  APPSERVER("Profile an application server, locally or remotely",
            "ZendeNo features extensive support for all major application servers. Both application servers running " +
            "on this computer and on remote computers are supported."),
  SNAPSHOT("Open a snapshot",
           "ZendeNo can save snapshots with all profiling results that can be opened later on. Also, it can open " +
           "HPROF and PHD snapshots.");

  private String title;
  private String description;

  /**
   * One link per value, in declaration order: STARTCENTER, LOCAL_ATTACH, APPSERVER, SNAPSHOT.
   */
  public static List<CommandLink> createCommandLinks()
  {
    List<CommandLink> links = new ArrayList<CommandLink>();
    StartCenterAction[] values = values();
    for (StartCenterAction startCenterAction : values) {
      links.add(startCenterAction.toCommandLink());
    }
    return links;
  }

  private StartCenterAction(String title, String description)
  {
    this.title = title;
    this.description = description;
  }

  public CommandLink toCommandLink()
  {
    CommandLink link = new CommandLink(title, this).withDescription(description);
    // Each call builds a new link, and only STARTCENTER's link starts selected.
    if (this == STARTCENTER) {
      link.setSelected(true);
    }
    return link;
  }

  public String getDescription()
  {
    return description;
  }

  @Override
  public String toString()
  {
    return title;
  }
}
