// Stand-in for the QiNiu SDK's Configuration and its Builder: the timeouts used by the stand-in
// UploadManager (chunk settings, https and recorder are kept but unused: it sends each file in one
// request to the backend stand-in).
package com.qiniu.android.storage;

public final class Configuration {
    public final int chunkSize;
    public final int putThreshold;
    public final int connectTimeout;
    public final int responseTimeout;
    public final boolean useHttps;
    public final Recorder recorder;
    public final KeyGenerator keyGen;

    private Configuration(Builder b) {
        chunkSize = b.chunkSize;
        putThreshold = b.putThreshold;
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        useHttps = b.useHttps;
        recorder = b.recorder;
        keyGen = b.keyGen;
    }

    public static class Builder {
        private int chunkSize = 2 * 1024 * 1024;
        private int putThreshold = 4 * 1024 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private boolean useHttps = true;
        private Recorder recorder;
        private KeyGenerator keyGen;

        public Builder chunkSize(int size) { chunkSize = size; return this; }
        public Builder putThreshhold(int size) { putThreshold = size; return this; }
        /** seconds */
        public Builder connectTimeout(int timeout) { connectTimeout = timeout; return this; }
        /** seconds */
        public Builder responseTimeout(int timeout) { responseTimeout = timeout; return this; }
        public Builder useHttps(boolean useHttps) { this.useHttps = useHttps; return this; }
        public Builder recorder(Recorder recorder) { this.recorder = recorder; return this; }
        public Builder recorder(Recorder recorder, KeyGenerator keyGen) { this.recorder = recorder; this.keyGen = keyGen; return this; }
        public Configuration build() { return new Configuration(this); }
    }
}
