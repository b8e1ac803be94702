package ru.cymebex.FFMPEG4J;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Factory for working with ffmpeg/ffprobe processes.
 */
public final class ProcessFactory {
    /**
     * Created eagerly when the class loads. If either program is missing, initialization fails
     * with ExceptionInInitializerError and the class cannot be used afterwards.
     */
    private static final ProcessFactory instance = new ProcessFactory();

    private final File ffmpegPath;
    private final File ffprobePath;

    private ProcessFactory() {
        try {
            ffmpegPath = findProgram("ffmpeg");
            ffprobePath = findProgram("ffprobe");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    //Find program by name
    private static File findProgram(String name) throws IOException, InterruptedException, FFMPEGException {
        File path;
        //get OS
        final String OS = System.getProperty("os.name");
        // "where" on Windows and "which" elsewhere; both exit with 0 when the program is found.
        String finder = OS.toLowerCase().contains("windows") ? "where" : "which";

        //using native commands of os
        Process finderProcess = Runtime.getRuntime().exec(finder + " " + name);
        // Output is read only after the finder exits. Only the first line is used, so when several
        // matches are listed the first one wins.
        BufferedReader consoleOutput = new BufferedReader(new InputStreamReader(finderProcess.getInputStream()));

        //wait for program
        finderProcess.waitFor();

        //if program was found
        if (finderProcess.exitValue() == 0) {
            //extract path
            path = new File(consoleOutput.readLine());
            //check if executable file is exists
            if (!path.exists())
                throw new FFMPEGException("Path to " + name + " is not accessible: " + path);
            //return valid executable
            return path;
        } else {
            // On failure the finder's stdout lines, joined with CRLF, become the exception
            // message.
            StringBuilder textualOutput = new StringBuilder();
            String line;
            while ((line = consoleOutput.readLine()) != null) {
                textualOutput.append(line).append("\r\n");
            }
            //raise an exception if finder can't find executables
            throw new FFMPEGException(textualOutput.toString());
        }
    }

    public static ProcessFactory getInstance() {
        return instance;
    }

    /**
     * Start ffmpeg process according to its configuration.
     *
     * @param configuration Current configuration shell used for ffmpeg configuration.
     * @return Returns ffmpeg's process handler.
     * @throws IOException IOException while trying to start ffmpeg.
     */
    public Process createProcess(ProcessConfiguration configuration) throws IOException {
        List<String> args = configuration.getArguments();
        // Slot 0 holds the ffmpeg path and the arguments follow in order. Passing an array makes
        // each argument one token, with no shell splitting.
        String[] cmdarray = new String[args.size() + 1];
        //path to executable
        cmdarray[0] = ffmpegPath.getPath();
        //all parameters
        int i = 1;
        for (String s : args) {
            cmdarray[i++] = s;
        }
        //start process
        return Runtime.getRuntime().exec(cmdarray);
    }

    /**
     * Start ffprobe analysis of the input.
     *
     * @param input ffmpeg/ffprobe compatible input
     * @return process handler.
     * @throws IOException IOException while trying to start ffprobe.
     */
    public Process createProbe(String input) throws IOException {
        // Runs "ffprobe -hide_banner <input>", with the input passed as a single argument.
        String[] cmd = new String[3];
        //path to executable
        cmd[0] = ffprobePath.getPath();
        cmd[1] = "-hide_banner";
        //input that must be probed
        cmd[2] = input;
        //start ffprobe
        return Runtime.getRuntime().exec(cmd);
    }

}
