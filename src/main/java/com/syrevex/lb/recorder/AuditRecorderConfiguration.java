/*
 * Holds settings that WAVRecorder reads when it reports a failure, namely the package-private
 * listener and handler fields. Instances are made only through the Builder.
 */
package com.syrevex.lb.recorder;

import android.os.Handler;

/**
 * How a WAVRecorder records and where it reports failures.
 */
public class AuditRecorderConfiguration {

    /**
     * Stays null when the builder never set one; failures are then not reported to anyone.
     */
    final WAVRecorder.RecorderListener recorderListener;
    final Handler handler;
    final boolean uncompressed;

    private AuditRecorderConfiguration(Builder builder) {
        recorderListener = builder.recorderListener;
        handler = builder.handler;
        uncompressed = builder.uncompressed;
    }

    public static class Builder {

        private WAVRecorder.RecorderListener recorderListener;
        private Handler handler;
        private boolean uncompressed;

        public Builder recorderListener(WAVRecorder.RecorderListener listener) {
            recorderListener = listener;
            return this;
        }

        public Builder handler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder uncompressed(boolean uncompressed) {
            this.uncompressed = uncompressed;
            return this;
        }

        /**
         * Copies the builder's current values into a new configuration, so later builder calls
         * don't change a configuration already built.
         */
        public AuditRecorderConfiguration builder() {
            return new AuditRecorderConfiguration(this);
        }
    }
}
