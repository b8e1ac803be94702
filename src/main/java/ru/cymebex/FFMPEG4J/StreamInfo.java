package ru.cymebex.FFMPEG4J;

/**
 * Stores information about certain Stream in InputInfo.
 * Width, height and fps stay 0 unless set, as for audio or data streams.
 */
public final class StreamInfo {
    //General information about media
    private long pid;                //Stream pid
    private String type;             //Data type
    private String codec;            //Stream codec

    //Video information
    private int width = 0;           //Video width
    private int height = 0;          //Video height
    private int fps = 0;

    private StreamInfo() {
    }

    public static Builder create(long pid, String type, String codec) {
        // The builder writes straight into this instance and build returns that same object, so
        // setters called after build still change it.
        return new StreamInfo().new Builder(pid, type, codec);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getPid() {
        return pid;
    }

    public String getType() {
        return type;
    }

    public String getCodec() {
        return codec;
    }

    public int getFps() {
        return fps;
    }

    /**
     * Builder for StreamInfo
     */
    public class Builder {
        private Builder(long pid, String type, String codec) {
            // Type and codec are stored as given, for example "Audio" and "aac".
            StreamInfo.this.pid = pid;
            StreamInfo.this.type = type;
            StreamInfo.this.codec = codec;
        }

        public Builder setResolution(int w, int h) {
            StreamInfo.this.width = w;
            StreamInfo.this.height = h;
            return this;
        }

        public Builder setFPS(int fps) {
            StreamInfo.this.fps = fps;
            return this;
        }

        public StreamInfo build() {
            return StreamInfo.this;
        }
    }

    @Override
    public String toString() {
        return "StreamInfo{" +
                "pid=" + pid +
                ", type='" + type + '\'' +
                ", codec='" + codec + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", fps=" + fps +
                '}';
    }
}
