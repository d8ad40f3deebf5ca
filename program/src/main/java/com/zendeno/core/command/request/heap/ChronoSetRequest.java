package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * Creates a data set of the objects of a data set that lie in a range of the buckets of its
 * chronological distribution.
 */
public class ChronoSetRequest extends DataSetRequest {
    private int fromBucket;
    private int toBucket;

    /**
     * The buckets index the chronological distribution of the data set at dataSetIndex.
     */
    public ChronoSetRequest(int dataSetIndex, int fromBucket, int toBucket) {
        super(dataSetIndex);
        this.fromBucket = fromBucket;
        this.toBucket = toBucket;
    }

    public int getFromBucket() {
        return fromBucket;
    }

    public int getToBucket() {
        return toBucket;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The from bucket comes before the to bucket on the wire. Swapping these reads would swap
        // the range.
        fromBucket = input.readInt();
        toBucket = input.readInt();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(fromBucket);
        output.writeInt(toBucket);
    }
}
