package com.zendeno.core.command.request.heap;

/**
 * Asks for the references from the objects of a data set, grouped by the field that holds them
 * and the class of the referenced objects.
 */
public class CumulativeOutgoingRequest extends DataSetRequest {
    /**
     * Sends only the data set index. There are no further fields.
     */
    public CumulativeOutgoingRequest(int dataSetIndex) {
        super(dataSetIndex);
    }
}
