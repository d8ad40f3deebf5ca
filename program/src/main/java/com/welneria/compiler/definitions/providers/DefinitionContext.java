package com.welneria.compiler.definitions.providers;

/**
 * Where definitions of type T come from: the shared repository and the provider at hand.
 */
public interface DefinitionContext<T> {
    DefinitionRepository<T> getRepository();

    /**
     * The provider at hand, as a DefinitionProvider.
     */
    DefinitionProvider<T> asProvider();
}
