/*
 * Keeps a running count and total duration of timed events and hands out their mean on request.
 * recordEvent builds and adds a probe event for each finished node, then adds the node's duration
 * and count to the two shared atomic counters. collectAverage reads both counters and zeroes them,
 * so each call covers only the events since the previous call.
 */
package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.DurationCollector;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.api.agent.probe.ProbeContext;

import java.util.concurrent.atomic.AtomicLong;

public class AverageDurationProbe extends AbstractTimedProbe implements DurationCollector {

  private AtomicLong count = new AtomicLong();
  private AtomicLong totalDuration = new AtomicLong();

  /**
   * d needs at least two slots: d[0] gets the count and d[1] the integer mean. For example, 3
   * events totalling 1000 give d[1] = 333. With no events, d[1] is Long.MIN_VALUE, which keeps it
   * apart from a real mean of 0.
   */
  public void collectAverage(ProbeContext pc, long[] d) {
    long n = count.getAndSet(0);
    long dur = totalDuration.getAndSet(0);
    d[0] = n;
    if (n > 0)
      d[1] = dur / n;
    else
      d[1] = Long.MIN_VALUE;
  }

  @Override
  protected AbstractTimedProbe.TimedNode createEvent(AbstractTimedProbe.TimedState s, int spot, String staticDescription) {
    // The node is stored in the state so the later bind and record steps of the same call can
    // reach it.
    TimedNode ev = new TimedNode(contextImpl, spot, staticDescription, metaData);
    s.node = ev;
    return ev;
  }

  @Override
  protected void bindEvent(AbstractTimedProbe.TimedState s, AbstractTimedProbe.TimedNode ev) {
    contextImpl.bindNode(s.key, ev);
  }

  @Override
  protected void recordEvent(AbstractTimedProbe.TimedState s, AbstractTimedProbe.TimedNode ev) {
    ProbeEvent pev = contextImpl.buildEvent(s.key, ev, ev.getEventType(), null);
    pev.setDescription(contextImpl, ev.getEventDescription());
    contextImpl.addEvent(pev);
    // The duration is added as a long, so all 64 bits of it are kept.
    totalDuration.addAndGet(ev.getTime(BasePayloadInfo.DURATION));
    count.addAndGet(ev.getCount());
  }

}
