package ru.cymebex.FFMPEG4J;

/**
 * Exception raised when ffmpeg/ffprobe can't be found or their output can't be collected.
 */
public class FFMPEGException extends Exception {
    public FFMPEGException(String message) {
        super(message);
    }

    public FFMPEGException(String message, Throwable cause) {
        super(message, cause);
    }
}
