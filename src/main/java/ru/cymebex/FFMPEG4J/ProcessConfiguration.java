/*
 * Collects ffmpeg command-line arguments together with the settings ProcessController reads when
 * it starts a process. Arguments keep insertion order after a leading -hide_banner that the
 * constructor adds. ProcessFactory places them after the executable path.
 */
package ru.cymebex.FFMPEG4J;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

/**
 * ffmpeg process configuration
 */
public final class ProcessConfiguration {
    //default value
    private boolean infoParser = false;
    // default dead timer for ProcessInfoParser
    private int deadTimer = ProcessInfoParser.defaultRunningDeadTimer;
    // default warm up timer for ProcessInfoParser
    private int warmUpTimer = ProcessInfoParser.defaultWarmUpDeadTimer;

    public boolean hasInfoParser() {
        return infoParser;
    }

    public ProcessConfiguration() {
        args.add("-hide_banner");
    }

    public void setInfoParser(boolean infoParser) {
        this.infoParser = infoParser;
    }

    public int getDeadTimer() {
        return deadTimer;
    }

    /**
     * Value is in seconds, because ProcessInfoParser multiplies it by 1000. It is handed to the
     * parser only at start, so later changes do not affect a running process.
     */
    public void setDeadTimer(int deadTimer) {
        this.deadTimer = deadTimer;
    }

    public int getWarmUpTimer() {
        return warmUpTimer;
    }

    public void setWarmUpTimer(int warmUpTimer) {
        this.warmUpTimer = warmUpTimer;
    }

    /**
     * For example, build("-codecs") yields the arguments [-hide_banner, -codecs].
     */
    public static ProcessConfiguration build(String... arguments) {
        return new ProcessConfiguration().addArguments(arguments);
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor adds -hide_banner.
     */
    private List<String> args = new ArrayList<>();

    public ProcessConfiguration addArgument(String argument) {
        args.add(argument);
        return this;
    }

    public ProcessConfiguration addArguments(String... arguments) {
        args.addAll(Arrays.asList(arguments));
        return this;
    }

    public List<String> getArguments() {
        // Returns the live list, so changes made through it alter the command that gets launched.
        return args;
    }

    @Override
    public String toString() {
        // Arguments are joined with single spaces and no quoting, so an argument that contains
        // spaces cannot be told apart in this text.
        StringJoiner joiner = new StringJoiner(" ");
        for (String arg : args) {
            joiner.add(arg);
        }
        return joiner.toString();
    }
}
