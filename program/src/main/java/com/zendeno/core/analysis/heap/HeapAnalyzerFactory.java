package com.zendeno.core.analysis.heap;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.hprof.HprofAnalyzer;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.obfuscation.IdentityNameMapper;
import com.zendeno.core.obfuscation.NameMapper;
import com.zendeno.core.session.FileFormat;

import java.io.File;
import java.io.IOException;

/**
 * Creates the analysis of a heap dump file for a session. The analysis is stored in a directory
 * beside the file and used again when the file is opened again with the same options.
 */
public class HeapAnalyzerFactory {
    /**
     * Holds only static factory methods and is never instantiated.
     */
    private HeapAnalyzerFactory() {
    }

    /**
     * Analyzes the heap dump; the analysis can be used when this returns, while the retained sizes
     * and the storing of the analysis may still go on.
     * @throws IOException if the file is no heap dump that can be analyzed or cannot be read
     */
    public static AbstractHeapAnalyzer create(File file, BaseConnection connection, AnalysisOptions options)
        throws IOException {
        // Without a name mapper, class and field names are used as the dump gives them.
        return create(file, connection, options, new IdentityNameMapper());
    }

    /**
     * @param nameMapper turns the class and field names of an obfuscated program back into its own
     */
    public static AbstractHeapAnalyzer create(File file, BaseConnection connection, AnalysisOptions options,
        NameMapper nameMapper) throws IOException {
        FileFormat format = FileFormat.detect(file);
        // Only HPROF dumps are accepted. Any other detected format is rejected before an analyzer
        // is built.
        if (format != FileFormat.HPROF) {
            throw new IOException(file + " is not an HPROF heap dump");
        }
        // Both flags are on, so the analysis is stored and may still go on after create returns.
        HprofAnalyzer analyzer = new HprofAnalyzer(file, connection, nameMapper, true, true);
        // The dump itself is passed as the analysis file, so the stored analysis lives beside it.
        analyzer.open(options, file);
        return analyzer;
    }
}
