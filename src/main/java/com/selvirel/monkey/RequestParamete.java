package com.selvirel.monkey;

/**
 * Media type and timing of one ad request, all times in milliseconds. The defaults are the
 * loaders' own.
 */
public class RequestParamete {
    private MediaType mediaType;
    private long period = 1000;
    private long primaryDelay = 4000;
    private long deadline = 6000;

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public long getPrimaryDelay() {
        return primaryDelay;
    }

    public void setPrimaryDelay(Long primaryDelay) {
        this.primaryDelay = primaryDelay;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(Long deadline) {
        this.deadline = deadline;
    }
}
