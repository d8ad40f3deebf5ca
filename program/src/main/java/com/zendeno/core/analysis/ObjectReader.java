package com.zendeno.core.analysis;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.IOException;

/**
 * Reads the object record at the position of the analyzer's dump input.
 */
public interface ObjectReader {
    /**
     * @param visitor receives the references of the object, or null to skip them
     * @param scanning true while the dump is read record after record; for a single object read
     *                 later its values are read as well
     */
    HeapObject read(AbstractHeapAnalyzer analyzer, LongMap<ClassDescriptor> classes,
        AbstractHeapAnalyzer.ScanType scanType, ReferenceVisitor visitor, boolean scanning) throws IOException;
}
