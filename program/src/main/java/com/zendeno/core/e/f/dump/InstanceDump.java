/*
 * Parses an instance record and walks its field values for a HeapVisitor. read consumes the object
 * id, the stack trace serial and the class id. visitFields then records dataOffset at the 4-byte
 * field data length and either skips the field bytes or visits each instance field in descriptor
 * order. readValues later reads the values from the same input, after the length.
 */
package com.zendeno.core.e.f.dump;

import com.zendeno.agent.io.ValueReader;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.HeapVisitor;
import com.zendeno.core.analysis.RecordScanner;
import com.zendeno.core.model.InstanceObject;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.IOException;
import java.util.ArrayList;

public class InstanceDump extends InstanceObject {
    public InstanceDump(LongMap<ClassDescriptor> cdmap)
    {
        super(cdmap,null);
    }

    public InstanceDump()
    {
        this(null);
    }

    @Override
    public void read(AbstractHeapAnalyzer heapAnalyzer, AbstractHeapAnalyzer.ScanType scanType, HeapVisitor visitor, boolean keepAllVisits, RecordScanner.Record record) throws IOException {

        input = heapAnalyzer.getObjectIndex();

        if (scanType.isIncludingIds()) {
            objectId = input.readId();
        } else {
            input.skipBytes(input.getIdSize());
        }

        // stack trace id
        input.skipBytes(4);

        // Only a FULL scan resolves the class id. Size then comes from the class descriptor, which
        // may be the fallback.
        if (scanType==AbstractHeapAnalyzer.ScanType.FULL) {
            classId = heapAnalyzer.translateAddress(input.readId());
            size = this.getClassDescriptor().getByteSize();
        } else {
            input.skipBytes(input.getIdSize());
        }

        visitFields(visitor);

    }



    /**
     * Returns the class descriptor of this instance, falling back to the
     * analyzer's default descriptor if none is set.
     */
    @Override
    public ClassDescriptor getClassDescriptor() {

        ClassDescriptor superResult = super.getClassDescriptor();

        if (superResult != null) {
            return superResult;
        }

        return input.getAnalyzer().getFallbackClass();
    }



    /**
     * Visits the field values of the instance in the order of the
     * class descriptor's fields.
     */
    @Override
    protected void visitFields(HeapVisitor visitor) throws IOException
    {

        valuesLoaded = false;
        dataOffset = input.getPosition();

        if(visitor==null)
        {
            // ignore field data
            int dat = input.readInt();
            input.skipBytes(dat);
        }
        else
        {
            // super.getClassDescriptor is used so the fallback is not taken. A missing descriptor
            // then skips the data and reports an object with 0 fields.
            ClassDescriptor classDescriptor = super.getClassDescriptor();

            if (classDescriptor == null)
            {
                // class descriptor is missing -> no instance data available
                int dat = input.readInt();
                input.skipBytes(dat);
                visitor.visitObject(this, 0);
            }
            else
            {
                // Skips the data length. The fields are then read one after another, so the record
                // must hold them in the order getInstanceFields lists them.
                input.skipBytes(4);
                visitor.visitObject(this, classDescriptor.getFieldCount());

                ArrayList listArray = classDescriptor.getInstanceFields();
                for (int i = 0; i < listArray.size(); i++)
                {
                    FieldDescriptor fieldDescriptor = (FieldDescriptor) listArray.get(i);

                    if (fieldDescriptor.isReference())
                    {
                        // field contains object address
                        visitor.visitReference(this, input.readId(),fieldDescriptor.isReferent() && input.getAnalyzer().isReferenceType(classDescriptor.getTypeId()), -1);
                    }
                    else
                    {
                        visitor.visitField(this, input, fieldDescriptor, i);
                    }
                }
            }
        }

    }

    @Override
    protected void readValues(ValueReader reader, int i) throws IOException
    {
        // Skips the 4-byte length, then reads one value per instance field, using the fallback
        // descriptor if no class is set.
        input.skipBytes(4);
        for(FieldDescriptor clf : getClassDescriptor().getInstanceFields())
        {
            values.add(clf.readFrom(reader));
        }
    }

}
