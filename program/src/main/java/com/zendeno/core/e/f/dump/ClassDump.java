/*
 * Builds class descriptors from three sources: a class record read from the dump input, a name and
 * id given directly, or a stream written earlier by writeTo. The record constructor turns the
 * resolved name into dotted form and turns array names into descriptor strings. initKey must run
 * after the name and classObjectId are set, since the key is built from both. writeTo and the
 * DataInput constructor use the same field order, so a descriptor written by one is read back by
 * the other. initialize fills the fields only once.
 */
package com.zendeno.core.e.f.dump;

import com.zendeno.core.analysis.hprof.HprofAnalyzer;
import com.zendeno.core.model.ClassKey;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class ClassDump extends ClassDescriptor {

    private int instanceSize;

    public ClassDump(HprofAnalyzer heapAnalyzer, LongMap<ClassDescriptor> cdMap) throws IOException
    {

        super(cdMap);
        com.zendeno.core.analysis.input.DumpInput lineIn1 = heapAnalyzer.getObjectIndex();

        // The record fields are read in a fixed order: an int instance size, the class object id,
        // 4 skipped bytes, and then the id of the name, which resolveName turns into text.
        this.instanceSize = lineIn1.readInt();

        this.classObjectId = lineIn1.readId();
        lineIn1.skipBytes(4);

        this.setName(heapAnalyzer.resolveName(lineIn1.readId()).replace('/', '.'));

        if (getName().endsWith(";")) {
            this.setName(getName().substring(0, getName().length() - 1));
        }

        // For example, "int[]" becomes "[I" and "java.lang.String[][]" becomes
        // "[[Ljava.lang.String".
        if (getName().endsWith("[]"))
        {
            setName(toDescriptor(getName()));
        }

        this.initKey();
    }

    public ClassDump(LongMap<ClassDescriptor> cdMap, String desc, long clsId)
    {
        super(cdMap);
        this.setName(desc);
        this.classObjectId= clsId;
        this.initKey();
        // Descriptors built this way get a byte size of 24.
        setByteSize(24);
    }

    private void initKey() {
        this.key = new ClassKey(this.getKeyName(), Long.valueOf(this.classObjectId));
    }

    private static String toDescriptor(String desc)
    {
        // Each trailing "[]" is removed and counted as one array dimension, and that many "[" are
        // then put in front of the element code.
        int dim = 0;
        while(desc.endsWith("[]"))
        {
            desc = desc.substring(0, desc.length()-2);
            dim++;
        }

        String newDesc;

        switch (desc)
        {
            case "boolean":
                newDesc = "Z";
                break;
            case "char":
                newDesc = "C";
                break;
            case "double":
                newDesc = "D";
                break;
            case "float":
                newDesc = "F";
                break;
            case "int":
                newDesc = "I";
                break;
            case "long":
                newDesc = "J";
                break;
            case "short":
                newDesc = "S";
                break;
            case "byte":
                newDesc = "B";
                break;
            default:
                // Any name that is not a primitive keyword becomes "L" plus the name, with no
                // trailing ";" added.
                newDesc = "L"+desc;

        }

        for(int i=0; i < dim; i++)
            newDesc="["+newDesc;

        return newDesc;

    }

    public ClassDump(ClassDescriptor classDescriptor)
    {
        super(classDescriptor);
    }

    public ClassDump(DataInput dataInput, LongMap<ClassDescriptor> map) throws IOException
    {
        super(map);
        this.classObjectId = dataInput.readLong();
        this.setName(dataInput.readUTF());
        int reflen = dataInput.readInt();
        this.staticFields = new ArrayList<>(reflen);
        for(int i=0; i < reflen; i++)
        {
            this.staticFields.add( new FieldDescriptor(this, dataInput) );
        }
        int loclen = dataInput.readInt();
        this.instanceFields = new ArrayList<>(loclen);
        for(int i=0; i < loclen; i++)
            this.instanceFields.add( new FieldDescriptor(this, dataInput) );
        // Whatever long was written becomes the superclass id, including the 0 written for a null
        // superclass.
        this.setSuperClassId( Long.valueOf(dataInput.readLong()) );
        this.initialized = true;
    }

    /**
     * Only the first call takes effect, and later calls leave the fields and the name unchanged.
     * The third argument replaces the name.
     */
    public void initialize(ArrayList<FieldDescriptor> ref, ArrayList<FieldDescriptor> loc, String loader)
    {
        if(!this.initialized)
        {
            this.staticFields = ref;
            this.instanceFields = loc;
            this.setName( loader );
            this.initialized = true;
        }
    }

    public void writeTo(DataOutput dataOutput) throws  IOException
    {
        dataOutput.writeLong( this.classObjectId );
        dataOutput.writeUTF( this.getName() );
        writeList(dataOutput, this.staticFields);
        writeList(dataOutput, this.instanceFields);
        // A null superclass id is written as 0, so the reader always finds a long.
        Long ll = this.getSuperClassId();
        if(ll == null)
            dataOutput.writeLong(0L);
        else
            dataOutput.writeLong(ll);
    }

    private static void writeList(DataOutput dataOutput, ArrayList<FieldDescriptor> fields) throws IOException
    {
        // A null list is written as a count of 0, so it reads back as an empty list.
        if (fields == null) {
            dataOutput.writeInt(0);
        }
        else
        {
            dataOutput.writeInt( fields.size() );
            for(FieldDescriptor f : fields)
                f.writeTo(dataOutput);
        }
    }

    public int getInstanceSize() {
        return instanceSize;
    }
}
