package com.zendeno.core.e.f.dump;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.GcRoot;
import com.zendeno.core.e.f.tags.HprofTags;
import com.zendeno.core.model.RootType;

import java.io.IOException;

/**
 * GC root record: a sub-tag and an object id, followed by data that depends on the type.
 */
public class RootDump extends GcRoot {
	@Override
	public void read(AbstractHeapAnalyzer heapAnalyzer) throws IOException
    {
		com.zendeno.core.analysis.input.DumpInput dis = heapAnalyzer.getObjectIndex();

		// Several HPROF tags map to the same RootType, so the switch below sees only the reduced
		// set.
		type = toRootType(dis.readUnsignedByte());
		objectId = dis.readId();

		// read additional data
		switch (type) {
			case JNI_GLOBAL:
				// skip the JNI global reference id
                dis.skipBytes(dis.getIdSize());
				break;
			case NATIVE_STACK:
			case THREAD_BLOCK:
				// read thread serial number.
				threadSerial = dis.readInt();
				break;
			case JAVA_FRAME:
			case JNI_LOCAL:
				// read thread serial number.
				// and frame number in stack trace.
				threadSerial = dis.readInt();
				frameNumber = dis.readInt();
				break;
			case STICKY_CLASS:
				// noop
				break;
			case MONITOR_USED:

				// these have no additional data.
				break;
			case THREAD_OBJECT:

				// Thread object. Read thread serial number and stack trace serial number.
				threadSerial = dis.readInt();
				// Stack trace serial; read only to advance the stream.
				dis.readInt();
				break;
			case UNKNOWN:
				break;
			default:
				// Unknown tags raise an error because the record size cannot be known.
				throw new RuntimeException("unknown root type"+type);
		}
	}


	private static RootType toRootType(int b)
    {
		switch (b)
        {
			case HprofTags.ROOT_JNI_GLOBAL:
				return RootType.JNI_GLOBAL;
            // JNI monitor roots are read with the JNI local layout: thread serial and frame
            // number.
            case HprofTags.ROOT_JNI_MONITOR:
			case HprofTags.ROOT_JNI_LOCAL:
				return RootType.JNI_LOCAL;
			case HprofTags.ROOT_JAVA_FRAME:
				return RootType.JAVA_FRAME;
			case HprofTags.ROOT_NATIVE_STACK:
				return RootType.NATIVE_STACK;
			case HprofTags.ROOT_STICKY_CLASS:
				return RootType.STICKY_CLASS;
			case HprofTags.ROOT_THREAD_BLOCK:
				return RootType.THREAD_BLOCK;
			case HprofTags.ROOT_MONITOR_USED:
				return RootType.MONITOR_USED;
			case HprofTags.ROOT_THREAD_OBJECT:
				return RootType.THREAD_OBJECT;
			case HprofTags.ROOT_UNKNOWN:
			case HprofTags.ROOT_REFERENCE_CLEANUP:
            case HprofTags.ROOT_INTERNED_STRING:
            case HprofTags.ROOT_VM_INTERNAL:
            case HprofTags.ROOT_FINALIZING:
            case HprofTags.ROOT_DEBUGGER:
                // these are not distinguished further
				return RootType.UNKNOWN;
			default:
				throw new RuntimeException("root type not found "+b);
		}
	}
}
