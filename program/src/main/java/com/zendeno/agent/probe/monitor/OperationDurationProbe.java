/*
 * Counts operation records and sums their durations as the timed probe does, but names each record
 * from operation, object-count or request-batch text supplied through AbstractOperationProbe. Each
 * describe method reads the caller's StringBuilder, may append to it, builds a Record, stores it
 * on context.record and returns it. enterRecord binds that record to the thread, and finishRecord
 * emits its event and adds to the totals that collectAverage drains.
 */
package com.zendeno.agent.probe.monitor;

import com.zendeno.agent.probe.DurationCollector;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.api.agent.probe.ProbeContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class OperationDurationProbe extends AbstractOperationProbe implements DurationCollector {
    private AtomicLong count = new AtomicLong();
    private AtomicLong totalTime = new AtomicLong();

    // result[0] receives the count, result[1] the average time or Long.MIN_VALUE if there was none
    public void collectAverage(ProbeContext context, long[] result) {
        long c = count.getAndSet(0);
        long time = totalTime.getAndSet(0);
        result[0] = c;
        if (c > 0) {
            result[1] = time / c;
        } else {
            result[1] = Long.MIN_VALUE;
        }
    }

    @Override
    protected void finishRecord(Context context, Record record) {
        ProbeEvent event = contextImpl.buildEvent(context.thread, record, record.getTypeId(), null);
        event.setDescription(contextImpl, record.getEventDescription());
        contextImpl.addEvent(event);
        // The time is added to the total as a full 64-bit value.
        totalTime.addAndGet(record.getTime(BasePayloadInfo.DURATION));
        count.addAndGet(record.getCount());
    }

    @Override
    protected void enterRecord(Context context, Record record) {
        contextImpl.bindNode(context.thread, record);
    }

    /**
     * moreName is taken before the connection is appended, so only the description carries the
     * connection's text, and telemetryId 0 adds " other operations". Example: builder "SELECT"
     * with id 0 gives moreName "SELECT other operations" and a description of "SELECT" followed by
     * the connection's toString. The builder is left extended for the caller.
     */
    @Override
    protected Record describeOperation(Context context, Object connection, StringBuilder builder, int telemetryId) {
        String moreName;
        if (telemetryId == 0) {
            moreName = builder.toString() + " other operations";
        } else {
            moreName = builder.toString();
        }
        if (connection != null) {
            builder.append(connection);
        }
        String description = builder.toString();
        Record record = new Record(contextImpl, telemetryId, moreName, description, metaData);
        context.record = record;
        return record;
    }

    /**
     * Uses telemetry id 3, and the count is 0 for null, the size for a List, or 1 for any other
     * object, so builder "save " with a three-element list gives the description "save 3 objects".
     */
    @Override
    protected Record describeObjects(Object objects, Context context, StringBuilder builder) {
        String moreName = builder.toString();
        int count = countObjects(objects);
        builder.append(count).append(" objects");
        Record objectRecord = new Record(contextImpl, 3, moreName, builder.toString(), metaData);
        context.record = objectRecord;
        return objectRecord;
    }

    private int countObjects(Object objects) {
        if (objects != null) {
            if (objects instanceof List) {
                return ((List) objects).size();
            }
            return 1;
        }
        return 0;
    }

    /**
     * When detailed is off, description2 serves as both moreName and description; otherwise the
     * description comes from formatDescription.
     */
    @Override
    protected Record describeRequest(Context context, Object method, String name, Object firstArg, int telemetryId, String description2) {
        String description;
        if (detailed) {
            description = formatDescription(context, method, name, firstArg, telemetryId, true);
        } else {
            description = description2;
        }
        Record record = new Record(contextImpl, telemetryId, description2, description, metaData);
        context.record = record;
        return record;
    }

    /**
     * A null list counts as 0: builder "batch" with two requests yields moreName "batch" and the
     * description "batch 2 requests", also under id 3.
     */
    @Override
    protected Record describeRequests(List requests, Context context, StringBuilder builder) {
        String moreName = builder.toString();
        builder.append(' ');
        builder.append(requests == null ? 0 : requests.size()).append(" requests");
        Record objectRecord = new Record(contextImpl, 3, moreName, builder.toString(), metaData);
        context.record = objectRecord;
        return objectRecord;
    }
}
