/*
 * Holds one codec entry from ffmpeg's codec listing: a name, a description and eight capability
 * flags. The constructor decodes the flags once from a positional flag string, and after that the
 * getters and toString only read the fields.
 */
package ru.cymebex.FFMPEG4J;

/**
 * Description of supported FFMPEG codec.
 */
public class CodecDescription {
    private String name;
    private String description;
    private boolean supportingDecode;
    private boolean supportingEncode;
    private boolean videoCodec;
    private boolean audioCodec;
    private boolean subtitleCodec;
    private boolean intraFrameOnlyCodec;
    private boolean lossyCompression;
    private boolean losslessCompression;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSupportingDecode() {
        return supportingDecode;
    }

    public boolean isSupportingEncode() {
        return supportingEncode;
    }

    public boolean isVideoCodec() {
        return videoCodec;
    }

    public boolean isAudioCodec() {
        return audioCodec;
    }

    public boolean isSubtitleCodec() {
        return subtitleCodec;
    }

    public boolean isIntraFrameOnlyCodec() {
        return intraFrameOnlyCodec;
    }

    public boolean isLossyCompression() {
        return lossyCompression;
    }

    public boolean isLosslessCompression() {
        return losslessCompression;
    }

    /**
     * Constructor
     *
     * @param name        Codec name
     * @param description Codec description
     * @param flags       Codec flags
     */
    public CodecDescription(String name, String description, String flags) {
        // Each flag is read from a fixed position, so the flags string must have at least six
        // characters or charAt throws StringIndexOutOfBoundsException. Index 2 is compared with
        // three letters, so at most one of video, audio and subtitle is true. For example,
        // "DEV.LS" gives decode, encode, video, lossy and lossless, and leaves intra-frame-only
        // false.
        this.name = name;
        this.description = description;
        this.supportingDecode = flags.charAt(0) == 'D';
        this.supportingEncode = flags.charAt(1) == 'E';
        this.videoCodec = flags.charAt(2) == 'V';
        this.audioCodec = flags.charAt(2) == 'A';
        this.subtitleCodec = flags.charAt(2) == 'S';
        this.intraFrameOnlyCodec = flags.charAt(3) == 'I';
        this.lossyCompression = flags.charAt(4) == 'L';
        this.losslessCompression = flags.charAt(5) == 'S';
    }

    @Override
    public String toString() {
        // The label printed here is "CodecDescriptor", not the class name.
        return "CodecDescriptor{" +
                "name='" + name + '\'' +
                ", Decode=" + supportingDecode +
                ", Encode=" + supportingEncode +
                ", video=" + videoCodec +
                ", audio=" + audioCodec +
                ", subtitle=" + subtitleCodec +
                ", intraFrameOnly=" + intraFrameOnlyCodec +
                ", lossy=" + lossyCompression +
                ", lossless=" + losslessCompression +
                ", description='" + description + '\'' +
                '}';
    }
}
