// Stand-in for the RTMP push SDK (com.liveutil): live push, no push server here.
// Camera settings for the push camera view; quality 0 low, 1 standard, 2 high picks the
// preview size (this stand-in's sizes: 640x360, 960x540, 1280x720).
package com.liveutil.configuration;

public final class CameraConfiguration {

    public enum Facing {
        FRONT, BACK
    }

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public final Facing facing;
    public final Orientation orientation;
    public final int quality;
    public final int width;
    public final int height;
    public final int fps;

    private CameraConfiguration(Builder builder) {
        facing = builder.facing;
        orientation = builder.orientation;
        quality = builder.quality;
        width = Sizes.width(quality);
        height = Sizes.height(quality);
        fps = 15;
    }

    public static class Builder {
        private Facing facing = Facing.BACK;
        private Orientation orientation = Orientation.PORTRAIT;
        private int quality = 1;

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
