package ru.cymebex.FFMPEG4J;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Utility class that used to parse information from ffmpeg process.
 * Class parses its informative output from stderr and determines if specific stream is alive or not by reading the time of last update.
 * Also parser can send other output lines to the logger adapter.
 */
public class ProcessInfoParser {
    //Default warm-up time
    public static final int defaultWarmUpDeadTimer = 30;
    //Default timeout after warm-up is reached
    public static final int defaultRunningDeadTimer = 10;

    //stream to read and parse data from
    private BufferedReader stream;
    //if logger is specified - log lifecycle of the process
    private LoggerAdapterInterface loggerAdapter;
    //flag that progress information was parsed at least once
    private boolean sourceLocked = false;
    //last stream parsing time
    private long lastUpdate = 0;
    //unfinished line, kept for the next read
    private final StringBuilder buffer = new StringBuilder();

    //Current process state

    //current FPS
    private volatile int fps = 0;
    //current bitrate
    private volatile String bitrate = "0";

    //Time while stream can be not alive
    private volatile int warmUpTimer = defaultWarmUpDeadTimer;
    //time when process will be considered as not alive
    private volatile int deadTimer = defaultRunningDeadTimer;
    //Timer that currently is applied to dead state
    private volatile int currentTimer;

    /**
     * Constructor
     *
     * @param stream              ffmpeg stderr BufferedReader
     * @param loggerAdapterInterface this logger will be used for logging ffmpeg's lifecycle
     */
    public ProcessInfoParser(BufferedReader stream, LoggerAdapterInterface loggerAdapterInterface) {
        this.loggerAdapter = loggerAdapterInterface;
        this.stream = stream;
        this.lastUpdate = System.currentTimeMillis();
        // The warm-up timer applies until the first progress line, when updateInfo switches to the
        // dead timer. With defaults the stream has 30 s to show progress, then 10 s between
        // updates.
        this.currentTimer = warmUpTimer;
    }

    /**
     * Get source locked state.
     *
     * @return Returns true if progress information of the process was parsed.
     */
    public boolean isSourceLocked() {
        return sourceLocked;
    }

    public int getWarmUpTimer() {
        return warmUpTimer;
    }

    public void setWarmUpTimer(int warmUpTimer) {
        this.warmUpTimer = warmUpTimer;
        // Until the first progress line the warm-up timer is the one in force.
        if (!sourceLocked) currentTimer = warmUpTimer;
    }

    public int getDeadTimer() {
        return deadTimer;
    }

    public void setDeadTimer(int deadTimer) {
        this.deadTimer = deadTimer;
    }

    /**
     * Check if current timer is fired and thread is not consuming input anymore.
     *
     * @return False if time since last update is bigger than current timer value (Timer is fired). True otherwise.
     */
    public boolean isStreamAlive() {
        // Timers are in seconds. With currentTimer at 10 the stream stays alive while at most
        // 10000 ms have passed since the last update or since construction.
        return (System.currentTimeMillis() - lastUpdate) <= (1000 * currentTimer);
    }

    public int getFps() {
        return fps;
    }

    public String getBitrate() {
        return bitrate;
    }

    //Extract parameter value by certain parameter identifier
    private String getLineParam(String line, String param) {
        // For a line holding "fps= 25 q=28.0" and param "fps=", this returns "25" even with spaces
        // after the '='. Returns "" when param is absent.
        final int begin = line.indexOf(param);
        if (begin >= 0) {
            line = line.substring(begin + param.length()).trim();
            String[] split = line.split(" ");
            return split[0];
        }
        return "";
    }

    /**
     * Method that updates adapter's information about current FPS and bitrate
     *
     * @param line Current line containing frame information
     */
    private void updateInfo(String line) {
        // The rate is truncated, so "29.97" gives 29. Any progress line resets the alive timer.
        fps = (int) Double.parseDouble(getLineParam(line, "fps="));
        bitrate = getLineParam(line, "bitrate=");
        sourceLocked = true;
        lastUpdate = System.currentTimeMillis();
        currentTimer = deadTimer;
    }


    /**
     * This method is used to read input informative stream from ffmpeg
     *
     * @throws IOException If error occurred while reading stream
     */
    public void read() throws IOException {
        // Reads only while input is ready, so it never blocks. An unterminated line left at the
        // end stays in the buffer and is completed by the next call.
        int chr;
        while (stream.ready() && ((chr = stream.read()) != -1)) {
            buffer.append((char) chr);
            //if current symbol is line separator or carriage return
            if ((chr == 0x0D) || (chr == 0x0A)) {
                // Progress lines only update fps and bitrate and never reach the logger.
                if (buffer.indexOf("frame=") >= 0) {
                    //if line contains frame information
                    updateInfo(buffer.toString());
                } else {
                    if (loggerAdapter != null) {
                        String message = buffer.toString().trim();
                        if (message.length() > 0)
                            loggerAdapter.printMessage(message);
                    }
                }
                buffer.setLength(0);
            }
        }
    }
}
