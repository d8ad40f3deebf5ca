package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.util.InterceptionMethodBuilder;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.io.File;

/**
 * The built-in probe for files: the files that streams and random access files open, for reading or
 * for writing, by their path.
 */
public class FileProbe extends AverageDurationProbe {
    /** Instrumentation flags of a constructor, as the concurrency probe uses them. */
    private static final int CONSTRUCTOR = 70656;
    /**
     * READ and WRITE index the names given to timedMetaData, Read then Write.
     */
    private static final int READ = 0;
    private static final int WRITE = 1;

    @Override
    public ProbeMetaData getMetaData() {
        return timedMetaData("Files", "Read", "Write");
    }

    /**
     * The constructors that take a File; those that take a name call them.
     */
    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        return new InterceptionMethod[]{
                new InterceptionMethodBuilder("java/io/FileInputStream", "<init>", "(Ljava/io/File;)V", CONSTRUCTOR),
                new InterceptionMethodBuilder("java/io/FileOutputStream", "<init>", "(Ljava/io/File;Z)V", CONSTRUCTOR),
                new InterceptionMethodBuilder("java/io/RandomAccessFile", "<init>", "(Ljava/io/File;Ljava/lang/String;)V", CONSTRUCTOR)};
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // FileInputStream always reads; a RandomAccessFile reads only in mode "r", so "rw", "rws"
        // and "rwd" count as writes. FileOutputStream's second argument is a Boolean, never "r".
        boolean read = declaringClassName.endsWith("FileInputStream") || "r".equals(parameters.length > 1 ? parameters[1] : null);
        // All three constructors take the File first; String.valueOf keeps a null file from
        // throwing here.
        enter(read ? READ : WRITE, parameters[0] instanceof File ? ((File)parameters[0]).getPath() : String.valueOf(parameters[0]));
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        exit(null);
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        // A constructor that throws, such as for a missing file, must still end the timing that
        // enter started.
        exit(null);
    }
}
