package com.belnelor.engine.database2;

/**
 * The engine's trace points. Tracing is off in this build, as FileLogger's debug file is, so each
 * call does nothing.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void trace() {
    }

    public static void log() {
    }

    public static void clear() {
    }
}
