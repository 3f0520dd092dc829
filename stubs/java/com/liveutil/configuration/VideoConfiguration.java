// Stand-in for the RTMP push SDK (com.liveutil): live push, no push server here.
// Encoder settings: size (from the quality or setSize) and the bit-rate range in kbps that the
// callers step within (minBps..maxBps).
package com.liveutil.configuration;

public final class VideoConfiguration {

    public final int width;
    public final int height;
    public final int minBps;
    public final int maxBps;
    public final int fps;
    public final int ifi;
    public final String mime;

    private VideoConfiguration(Builder builder) {
        width = builder.width > 0 ? builder.width : Sizes.width(builder.quality);
        height = builder.height > 0 ? builder.height : Sizes.height(builder.quality);
        minBps = Sizes.minBps(builder.quality);
        maxBps = Sizes.maxBps(builder.quality);
        fps = 15;
        ifi = 2;
        mime = "video/avc";
    }

    public static class Builder {
        private int quality = 1;
        private int width;
        private int height;

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
