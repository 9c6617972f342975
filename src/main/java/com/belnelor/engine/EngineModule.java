package com.belnelor.engine;

/**
 * Common base of the engine's detection modules.
 */
public abstract class EngineModule {
}
