package com.zendeno.core.command.request.heap;

/**
 * Asks for the references to the objects of a data set, grouped by the class and field that hold
 * them.
 */
public class CumulativeIncomingRequest extends DataSetRequest {
    /**
     * Sends only the data set index. There are no further fields.
     */
    public CumulativeIncomingRequest(int dataSetIndex) {
        super(dataSetIndex);
    }
}
