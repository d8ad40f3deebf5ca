package com.welneria.compiler.definitions.providers;

/**
 * A named source of definitions of type T, rooted in a directory.
 */
public interface DefinitionProvider<T> {
    String getName();

    String getLabel();

    /**
     * The directory the definitions are rooted in.
     */
    String getRootDirectory();
}
