/*
 * Times MongoDB collection and database operations and keeps a count and total duration for an
 * average. getInterceptionMethods lists the intercepted methods on subtypes of MongoCollection and
 * MongoDatabase. The node factories each build an OperationNode with a base name and a full name,
 * taken from the shared StringBuilder, and store it in the state. recordEvent turns the finished
 * node into an event and adds to the counters, which collectAverage reads and clears.
 */
package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.DurationCollector;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.ProbeContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class OperationProbe extends AbstractOperationProbe implements DurationCollector {

  private AtomicLong count = new AtomicLong();
  private AtomicLong totalDuration = new AtomicLong();

  @Override
  public ProbeMetaData getMetaData() {
    return operationMetaData("MongoDB");
  }

  @Override
  public InterceptionMethod[] getInterceptionMethods() {
    // "drop" is listed for both types, so dropping a collection and dropping a database are both
    // timed.
    return join(methods(SUBTYPE_METHOD, "com/mongodb/client/MongoCollection", "find", "countDocuments", "distinct", "aggregate",
            "insertOne", "insertMany", "updateOne", "updateMany", "replaceOne", "deleteOne", "deleteMany", "bulkWrite",
            "findOneAndUpdate", "findOneAndReplace", "findOneAndDelete", "drop", "createIndex"),
        methods(SUBTYPE_METHOD, "com/mongodb/client/MongoDatabase", "runCommand", "drop"));
  }

  /**
   * Same reset-on-read averaging as the other duration collectors: d[0] is the count, and d[1] is
   * the mean or Long.MIN_VALUE when there were no events.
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
  protected void recordEvent(OperationState s, OperationNode n) {
    ProbeEvent ev = contextImpl.buildEvent(s.key, n, n.getEventType(), null);
    ev.setDescription(contextImpl, n.getEventDescription());
    contextImpl.addEvent(ev);
    // The duration is added to the total as a full 64-bit value.
    totalDuration.addAndGet(n.getTime(BasePayloadInfo.DURATION));
    count.addAndGet(n.getCount());
  }

  @Override
  protected void bindEvent(AbstractOperationProbe.OperationState s, OperationNode ev) {
    contextImpl.bindNode(s.key, ev);
  }

  @Override
  protected AbstractOperationProbe.OperationNode newOperationNode(AbstractOperationProbe.OperationState s, Object object, StringBuilder sb, int kind) {
    // The base name groups similar calls, and the full name adds the object. For sb "find" and
    // object "users", kind 1 gives base "find" and full "findusers", while kind 0 gives base "find
    // other operations". sb is left holding the appended object.
    String baseName;
    if (kind == 0) {
      baseName = sb.toString() + " other operations"; 
    } else {
      baseName = sb.toString();
    }
    if (object != null) {
      sb.append(object);
    }
    String fullName = sb.toString();
    AbstractOperationProbe.OperationNode n = new OperationNode(contextImpl, kind, baseName, fullName, metaData);
    s.node = n;
    return n;        
  }

  @Override
  protected AbstractOperationProbe.OperationNode newObjectsNode(Object object, AbstractOperationProbe.OperationState s, StringBuilder sb) {
    // The count is appended with no separator. For sb "insertMany " and a list of 5, the full name
    // is "insertMany 5 objects", and the base name stays "insertMany ".
    String baseName = sb.toString();
    sb.append(countObjects(object)).append(" objects");
    AbstractOperationProbe.OperationNode n = new AbstractOperationProbe.OperationNode(contextImpl, 3, baseName, sb.toString(), metaData);
    s.node = n;
    return n;
  }

  /**
   * A List counts its elements, any other non-null value counts as one object, and null counts as
   * zero.
   */
  private int countObjects(Object collection) {
    if (collection != null) {
      if (collection instanceof List) {
        return ((List<?>) collection).size();
      }
      else {
        return 1;
      }
    }
    return 0;
  }

  @Override
  protected AbstractOperationProbe.OperationNode newTimedNode(AbstractOperationProbe.OperationState s, Object object, String method, Object key, int type, String baseName) {
    // With nameEnabled off, the full name equals the base name, so buildTimedName is never called.
    String fullName;
    if (nameEnabled) {
      fullName = buildTimedName(s, object, method, key, type, true);
    } else {
      fullName = baseName;
    }
    AbstractOperationProbe.OperationNode n = new AbstractOperationProbe.OperationNode(contextImpl, type, baseName, fullName, metaData);
    s.node = n;
    return n;
  }

  @Override
  protected AbstractOperationProbe.OperationNode newRequestsNode(List list, AbstractOperationProbe.OperationState s, StringBuilder sb) {
    // A space is added before the count, and a null list counts as 0. For example, "bulkWrite"
    // with 3 requests gives "bulkWrite 3 requests".
    String baseName = sb.toString();
    sb.append(' ').append(list == null ? 0 : list.size()).append(" requests");
    AbstractOperationProbe.OperationNode n = new AbstractOperationProbe.OperationNode(contextImpl, 3, baseName, sb.toString(), metaData);
    s.node = n;
    return n;
  }
    
}
