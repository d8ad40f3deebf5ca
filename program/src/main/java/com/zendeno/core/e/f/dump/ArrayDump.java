/*
 * Parses one object-array or primitive-array record from the analyzer's dump input, then rereads
 * its elements later on demand. read consumes the record header. readBody then records dataOffset
 * at the 4-byte length and reads the element header. It either streams references or primitive
 * data to the HeapVisitor, or skips them so the input ends past the record. writeElements,
 * getChars and getBytes seek back from dataOffset, so they use the shared input and need read to
 * have run first.
 */
package com.zendeno.core.e.f.dump;

import com.zendeno.agent.io.DataSink;
import com.zendeno.agent.io.ValueReader;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.HeapVisitor;
import com.zendeno.core.analysis.RecordScanner;
import com.zendeno.core.e.f.tags.HprofTags;
import com.zendeno.core.model.ArrayObject;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.util.stream.StreamUtils;

import java.io.IOException;

public class ArrayDump extends ArrayObject {

    /**
     * hasData starts true, and only read can turn it off.
     */
    public ArrayDump()
    {
        super(null,null);
        hasData = true;
    }

    @Override
    public void read(AbstractHeapAnalyzer heapAnalyzer, AbstractHeapAnalyzer.ScanType scanType, HeapVisitor visitor, boolean keepEverything, RecordScanner.Record record)
            throws IOException
    {

        input = heapAnalyzer.getObjectIndex();

        // Records tagged PRIM_ARRAY_NODATA carry no element bytes, so later skips and copies must
        // not move over them.
        if(record.tag==HprofTags.PRIM_ARRAY_NODATA)
            hasData = false;

        // When ids are not wanted, the id bytes are still skipped so that the following fields are
        // read from the right position.
        if(scanType.isIncludingIds())
            objectId = input.readId();
        else
            input.skipBytes(input.getIdSize());

        // skip stack trace
        input.skipBytes(4);

        readBody(scanType,visitor);

    }

    protected void readBody(AbstractHeapAnalyzer.ScanType scanType, HeapVisitor visitor)
            throws IOException
    {

        valuesLoaded = false;
        dataOffset = input.getPosition();
        length = input.readInt();

        // arrayType must already be OBJECT_ARRAY for object arrays. Any other value makes this a
        // primitive record, whose element type is then read from the stream and replaces
        // arrayType.
        if (arrayType == ArrayType.OBJECT_ARRAY)
        {
            size = com.zendeno.core.analysis.hprof.HprofUtils.align(4 * length + 8L + input.getIdSize(), 8);

            if (scanType == AbstractHeapAnalyzer.ScanType.FULL) {
                classId = input.readId();
            } else {
                input.skipBytes(input.getIdSize());
            }


            // Without a visitor, the element ids are only skipped: length ids of getIdSize bytes
            // each.
            if(visitor==null)
                input.skipBytes(input.getIdSize()* length);
            else
            {
                visitor.visitObject(this, -1);

                for (int i = 0; i < length; i++)
                {
                    visitor.visitReference(this, input.readId(), false, -1);
                }

            }
        }
        else
        {
            classId = 0;
            arrayType = com.zendeno.core.analysis.hprof.tags.BasicTypes.toArrayType(input.readUnsignedByte());
            // For example, with element size 2, length 5 and an 8-byte id, 8 + 10 + 8 = 26 is
            // passed to align with 8.
            size = com.zendeno.core.analysis.hprof.HprofUtils.align(8 + (long)getElementSize() * length + input.getIdSize(), 8);

            if(visitor!=null)
            {
                visitor.visitObject(this, 0);
                if(hasData)
                    visitor.visitArrayData(this, input, length);
            }
            else if (hasData)
                    input.skip((long)getElementSize() * length);
        }

    }

    @Override
    public long writeElements(DataSink sink, int i, long l) throws IOException
    {
        if (hasData)
        {
            // Elements start after the 4-byte length and then either the class id (object arrays)
            // or the 1-byte element type. For example, a primitive array at dataOffset 100 with
            // 2-byte elements and i = 3 seeks to 100 + 4 + 1 + 6 = 111. The count is capped at the
            // elements left from i, and -1 means there is no element data.
            input.seek(dataOffset + 4L + (arrayType == ArrayType.OBJECT_ARRAY ? input.getIdSize() : 1) + i * getElementSize());
            l = Math.min(l, length - i);
            StreamUtils.copy(input, sink, l * getElementSize());
            return l;
        }
        else return -1;
    }

    @Override
    public char[] getChars(int i, int i1)
    {

        // An i1 of -1 asks for every element from i to the end, and gives null when the record
        // holds no data.
        if(i1==-1)
        {
            if(!hasData)
                return null;
            else
                i1 = length-i;
        }

        char[] ch = new char[i1];

        input.seek(dataOffset + 4L + (arrayType == ArrayType.OBJECT_ARRAY ? input.getIdSize() : 1) + i * getElementSize());

        for (int v = 0; v < ch.length; v++)
            ch[v] = input.readChar();

        return ch;
    }

    @Override
    public byte[] getBytes(int i, int i1)
    {
        // Works like getChars but copies raw bytes, starting at the element offset computed as in
        // writeElements.
        if(i1==-1)
        {
            if(!hasData)
                return null;
            else
                i1 = length-i;
        }

        byte[] chedge = new byte[i1];
        input.seek(dataOffset + 4L + (arrayType == ArrayType.OBJECT_ARRAY ? input.getIdSize() : 1) + i * getElementSize());
        input.readFully(chedge);
        return chedge;
    }

    @Override
    protected void readValues(ValueReader reader, int i) throws IOException
    {
        // Reads the header in the same order that readBody reads it from dataOffset.
        length = input.readInt();
        if(arrayType== ArrayType.OBJECT_ARRAY)
            classId = input.readId();
        else
        {
            classId = 0;
            arrayType = com.zendeno.core.analysis.hprof.tags.BasicTypes.toArrayType(input.readUnsignedByte());
        }

        if(hasData)
        {
            int l = readArrayValues(reader, values, arrayType, length);

            // Elements that readArrayValues did not consume are skipped, so the input ends after
            // the record.
            if( l < length )
                input.skip((long)getElementSize() * (length-l));
        }

    }

    @Override
    public boolean hasFields()
    {
        return false;
    }
}
