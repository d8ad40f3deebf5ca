/*
 * Base for actions that pick which recording kinds to switch on from the child elements of the
 * action. Only children whose enabled attribute is true count. The telemetry, thread, methodStats,
 * allocation and cpu children each set their own flag, and allocation and cpu also read resetData
 * into their reset flag. Children with any other name are ignored.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.util.Vector;

public abstract class RecordingAction extends TriggerAction
{
  protected boolean telemetry = false;
  protected boolean thread = false;
  protected boolean allocation = false;
  protected boolean cpu = false;
  protected boolean methodStats = false;
  protected boolean allocationReset = false;
  protected boolean cpuReset = false;

  protected RecordingAction(XMLElement action)
  {
    Vector children = action.getChildren();
    for (int i = 0; i < children.size(); i++)
    {
      XMLElement child = (XMLElement) children.get(i);
      // A child with enabled missing or false is skipped entirely, so its resetData has no effect.
      if (!child.getBooleanAttribute("enabled", false))
        continue;
      String name = child.getName();
      if (name.equals("telemetry"))
        telemetry = true;
      else if (name.equals("thread"))
        thread = true;
      else if (name.equals("methodStats"))
        methodStats = true;
      else if (name.equals("allocation"))
      {
        allocation = true;
        allocationReset = child.getBooleanAttribute("resetData", false);
      }
      else if (name.equals("cpu"))
      {
        cpu = true;
        cpuReset = child.getBooleanAttribute("resetData", false);
      }
    }
  }
}
