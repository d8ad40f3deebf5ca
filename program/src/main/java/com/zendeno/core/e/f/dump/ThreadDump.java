/*
 * Parses a class-shaped record into a ThreadObject whose class information is held in a ClassDump.
 * read takes the ids, the superclass id and the loader information, skips four ids and 4 bytes,
 * and stores dataOffset. Then readFields fills the ClassDump when no visitor is given, or
 * visitFields reports to the visitor. readValues rereads the same area: it collects references
 * from the first field block and reads static values matched by index to getStaticFields.
 * getClassDescriptor and getClassInfo return the same ClassDump.
 */
package com.zendeno.core.e.f.dump;

import com.zendeno.agent.io.ValueReader;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.HeapVisitor;
import com.zendeno.core.analysis.RecordScanner;
import com.zendeno.core.analysis.hprof.HprofAnalyzer;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassLoaderInfo;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.model.ObjectReference;
import com.zendeno.core.model.ThreadObject;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.IOException;
import java.util.ArrayList;

public class ThreadDump extends ThreadObject {


    public ThreadDump(LongMap<ClassDescriptor> cdMap) {
        super(cdMap);
        loaderInfo = new ClassLoaderInfo();
    }

    public ThreadDump() {
        this(null);
    }

    @Override
    public void read(AbstractHeapAnalyzer heapAnalyzer, AbstractHeapAnalyzer.ScanType scanType, HeapVisitor visitor, boolean b, RecordScanner.Record record)
        throws IOException
    {
        input = heapAnalyzer.getObjectIndex();

        if (scanType.isIncludingIds())
        {
            // The translated id serves as both classId and objectId.
            classId = heapAnalyzer.translateAddress(input.readId());
            objectId = classId;
        }
        else
            input.skipBytes(heapAnalyzer.getHeapIdSize());

        // stack trace id
        input.skipBytes(4);

        if (scanType.isIncludingIds()) {
            getClassInfo().setSuperClassId(Long.valueOf(input.readId()));
            // The superclass id and loader info are taken only in scans that include ids.
            // Otherwise the same bytes are skipped so the input stays aligned.
            loaderInfo.read(input, heapAnalyzer.getVersionNumber());
        } else {
            input.skipBytes(heapAnalyzer.getHeapIdSize());
            loaderInfo.skip(heapAnalyzer.getObjectIndex());
        }



        input.skipBytes(input.getIdSize() * 4);
        input.skipBytes(4);
        dataOffset = input.getPosition();
        valuesLoaded = false;
        if (visitor == null)
        {
            this.readFields((HprofAnalyzer) heapAnalyzer);
        }
        else
        {
            visitFields(visitor);
        }

        // Size is fixed at 40 * 8 = 320, whatever the record holds.
        size = 40 * 8;
    }

    public ClassDump getClassInfo()
    {
        // The cast throws ClassCastException if the descriptor is not a ClassDump.
        return (ClassDump)super.getClassDescriptor();
    }

    /**
     * skip fields
     */
    private void skipFields(int idSize) throws IOException {

        // Each entry is an idSize key, a type byte, and a value whose length HprofUtils.valueSize
        // gives from that type.
        int fieldCount = input.readUnsignedShort();
        int type;

        for (int i = 0; i < fieldCount; i++) {
            input.skipBytes(idSize);
            type = input.readUnsignedByte();
            input.skipBytes(com.zendeno.core.analysis.hprof.HprofUtils.valueSize(type, input));
        }
    }

    /**
     * Reads the field descriptions and initializes the class descriptor with them.
     */
    private void readFields(HprofAnalyzer analyzer) throws IOException {

        // The first block is skipped with 2-byte keys before the two field lists are read.
        skipFields(2);
        ClassDump td = getClassInfo();
        // Fields are built only for a known ClassDump that is not complete. Otherwise both lists
        // are skipped, the second as count times (id size + 1) bytes; for example, 3 entries with
        // 8-byte ids take 27 bytes.
        if(td!=null && !td.isComplete())
        {

            String ci = td.getName();
            int fieldCount = input.readUnsignedShort();
            ArrayList refs = new ArrayList<FieldDescriptor>(fieldCount);
            for (int i = 0; i < fieldCount; i++) {
                // Each name is resolved from its id and passed through the name mapper together
                // with the class name.
                String fName = analyzer.getNameMapper().mapFieldName(ci,true,analyzer.resolveName(input.readId()));
                int type = input.readUnsignedByte();
                FieldDescriptor f = new FieldDescriptor(td, fName, type);
                // Entries of this list carry a value after the type, which is read into the
                // descriptor. Entries of the next list have only a name and a type.
                f.readStaticValue(input);
                refs.add(f);
            }

            int numOfStatics = input.readUnsignedShort();
            ArrayList locs = new ArrayList<FieldDescriptor>(numOfStatics);

            for (int i = 0; i < numOfStatics; i++) {

                String fName = analyzer.getNameMapper().mapFieldName(ci,true,analyzer.resolveName(input.readId()));
                int type = input.readUnsignedByte();

                FieldDescriptor newField = new FieldDescriptor(td, fName, type);

                locs.add(newField);

            }

            // The list with values becomes the static fields, and the name-and-type list becomes
            // the instance fields. The third argument is the mapped class name.
            td.initialize(refs, locs, analyzer.getNameMapper().mapClassName(ci));
        }
        else
        {
            skipFields(input.getIdSize());
            int numOfStaticsToSkip = input.readUnsignedShort();
            input.skipBytes(numOfStaticsToSkip * ((input.getIdSize() + 1)));
        }

    }

    @Override
    protected void readValues(ValueReader reader, int i) throws IOException
    {
        values.clear();
        references.clear();

        // get HPROF field description count
        int vlen, tt;
        vlen = input.readUnsignedShort();

        // collect object references, skip all other values
        for (int fi = 0; fi < vlen; fi++) {
            // Entries here are a 2-byte key and a type byte. Those of type 2 hold an id that is
            // kept as an ObjectReference, and the value of any other type is skipped.
            input.skipBytes(2);
            tt = input.readUnsignedByte();
            if (tt == 2) {
                ObjectReference nf = new ObjectReference(input.readId());
                references.add(nf);
            } else {
                input.skipBytes(com.zendeno.core.analysis.hprof.HprofUtils.valueSize(tt, input));
            }
        }

        ClassDump td = getClassInfo();
        vlen = input.readUnsignedShort();

        // read field values
        for (int fi = 0; fi < vlen; fi++) {
            input.skipBytes(input.getIdSize() + 1);
            // Values are matched to static fields by position, so the ClassDump's static list must
            // follow the record's order and be at least as long.
            FieldDescriptor fieldDescriptor = td.getStaticFields().get(fi);
            values.add(fieldDescriptor.readValue(input));
        }

        vlen = input.readUnsignedShort();

        // skip the remaining field descriptions
        input.skipBytes(vlen * (input.getIdSize() + 1));
    }

    @Override
    public ClassDescriptor getClassDescriptor() {
        return getClassInfo();
    }
}
