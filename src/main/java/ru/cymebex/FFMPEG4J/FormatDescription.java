/*
 * Holds one container format with its name, description and muxing and demuxing support. Several
 * listing lines with the same name merge into one object through updateFlags, and the flags are
 * combined by OR.
 */
package ru.cymebex.FFMPEG4J;

/**
 * Description of supported FFMPEG format.
 */
public class FormatDescription {
    private String name;
    private String description;
    private boolean muxingSupport;
    private boolean demuxingSupport;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "FormatDescriptor{" +
                "name='" + name + '\'' +
                ", muxingSupport=" + muxingSupport +
                ", demuxingSupport=" + demuxingSupport +
                ", description='" + description + '\'' +
                '}';
    }

    public boolean hasMuxingSupport() {
        return muxingSupport;
    }

    public boolean hasDemuxingSupport() {
        return demuxingSupport;
    }

    /**
     * Constructor
     *
     * @param name        Name of format
     * @param description Description of format
     * @param flags       Flags supported by format
     */
    public FormatDescription(String name, String description, String flags) {
        this.name = name;
        this.description = description;
        // Each letter may appear anywhere in the flag string. For example, " DE" sets both flags,
        // and " D" sets only demuxing.
        this.muxingSupport = flags.contains("E");
        this.demuxingSupport = flags.contains("D");
    }

    /**
     * Can only set flags, never clear them. The name and description stay as they were first
     * given.
     */
    public void updateFlags(String flags) {
        if (flags.contains("E")) muxingSupport = true;
        if (flags.contains("D")) demuxingSupport = true;
    }
}
