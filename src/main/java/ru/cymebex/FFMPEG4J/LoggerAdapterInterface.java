package ru.cymebex.FFMPEG4J;

/**
 * This interface describe the API which must be implemented to make logging of ffmpeg process.
 */
public interface LoggerAdapterInterface {
    /**
     * Process certain message line.
     *
     * @param line Message line
     */
    void printMessage(String line);
}
