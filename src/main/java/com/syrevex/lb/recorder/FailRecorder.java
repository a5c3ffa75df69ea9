package com.syrevex.lb.recorder;

/**
 * Tells what failed in a recording: the step and its cause.
 */
public class FailRecorder {

    public enum FailType {
        PREPARE, RECORD
    }

    private final FailType type;
    private final Throwable throwable;

    public FailRecorder(FailType type, Throwable throwable) {
        this.type = type;
        this.throwable = throwable;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
