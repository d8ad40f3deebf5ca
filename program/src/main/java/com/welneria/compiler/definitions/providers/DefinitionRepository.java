package com.welneria.compiler.definitions.providers;

/**
 * The shared store of the definitions of type T.
 */
public interface DefinitionRepository<T> {
}
