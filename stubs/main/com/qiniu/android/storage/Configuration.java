// Stand-in for the Qiniu upload SDK (the served 7.5.2 lacks the builder calls the app makes): the
// upload settings. The upload host is a setting: the system property "qiniu.upload.host", either a
// host[:port] (the scheme follows useHttps) or a whole base URL such as http://127.0.0.1:8090.
package com.qiniu.android.storage;

public final class Configuration {
    public static final String UPLOAD_HOST_PROPERTY = "qiniu.upload.host";
    private static final String DEFAULT_HOST = "upload.qiniup.com";

    public final int connectTimeout;
    public final int responseTimeout;
    public final boolean useHttps;
    public final boolean useConcurrentResumeUpload;
    public final int concurrentTaskCount;

    private Configuration(Builder b) {
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        useHttps = b.useHttps;
        useConcurrentResumeUpload = b.useConcurrentResumeUpload;
        concurrentTaskCount = b.concurrentTaskCount;
    }

    /** The URL that files are posted to, read from the setting at each upload. */
    String uploadUrl() {
        String host = System.getProperty(UPLOAD_HOST_PROPERTY, DEFAULT_HOST);
        return host.contains("://") ? host : (useHttps ? "https://" : "http://") + host;
    }

    public static final class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 10;
        private boolean useHttps = true;
        private boolean useConcurrentResumeUpload = false;
        private int concurrentTaskCount = 3;

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        /** Kept for the callers; this stand-in always posts a file in one request. */
        public Builder useConcurrentResumeUpload(boolean concurrent) {
            useConcurrentResumeUpload = concurrent;
            return this;
        }

        public Builder concurrentTaskCount(int count) {
            concurrentTaskCount = count;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
