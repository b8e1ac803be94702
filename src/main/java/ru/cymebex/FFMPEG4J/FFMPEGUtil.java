package ru.cymebex.FFMPEG4J;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Tool to collect information about FFMPEG.
 */
public final class FFMPEGUtil {

    //utility class has private constructor.
    private FFMPEGUtil() {
    }

    /**
     * Get list of codecs which are supported by FFMPEG.
     *
     * @return Returns list of supported codecs.
     * @throws FFMPEGException FFMPEGException
     */
    public static List<CodecDescription> getSupportedCodecs() throws FFMPEGException {
        // Runs ffmpeg with "-codecs" and parses its stdout line by line. Each line with at least
        // three tokens, other than the legend, becomes one CodecDescription, in output order.
        List<CodecDescription> codecs = new ArrayList<>();
        try {
            Process process = ProcessFactory.getInstance().createProcess(ProcessConfiguration.build("-codecs"));
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // The inner loop drains stdout to end of stream; this outer check repeats it while
                // the process is still running, and it runs once even if the process has ended.
                do {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // Runs of spaces are collapsed to one so that splitting on a single space
                        // yields flags, name and description.
                        while (line.contains("  ")) {
                            line = line.replace("  ", " ");
                        }
                        // Limit 3 keeps the description whole though it contains spaces: "DEV.LS
                        // h264 H.264 / AVC" gives "DEV.LS", "h264" and "H.264 / AVC".
                        String[] split = line.split(" ", 3);
                        // Blank lines and single-token separator lines give fewer than three
                        // tokens and are skipped, and so are legend lines such as "D..... =
                        // Decoding supported".
                        if (split.length < 3 || split[1].equals("=")) continue;
                        codecs.add(new CodecDescription(split[1], split[2], split[0]));
                    }
                } while (process.isAlive());
            }
            return codecs;
        } catch (IOException e) {
            throw new FFMPEGException("Failed to get supported codec list", e);
        }
    }

    /**
     * Get list of formats that supported by FFMPEG.
     *
     * @return Returns list of FFMPEG supported formats.
     * @throws FFMPEGException FFMPEGException
     */
    public static List<FormatDescription> getSupportedFormats() throws FFMPEGException {
        // Same parsing as for codecs, but one line can name several formats and one name can
        // appear on several lines; the list keeps a single entry per name.
        List<FormatDescription> formats = new ArrayList<>();
        try {
            Process process = ProcessFactory.getInstance().createProcess(ProcessConfiguration.build("-formats"));
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                do {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        while (line.contains("  ")) {
                            line = line.replace("  ", " ");
                        }
                        String[] split = line.split(" ", 3);
                        if (split.length < 3 || split[1].equals("=")) continue;
                        // Comma-separated names such as "mov,mp4,m4a" each get their own entry,
                        // all sharing this line's description.
                        String[] formatNames = split[1].split(",");
                        for (String formatName : formatNames) {
                            boolean found = false;
                            // A name already in the list has its flags merged instead of being
                            // added again, so a demux-only line and a mux-only line for one name
                            // end as one entry with both.
                            for (FormatDescription format : formats) {
                                if (format.getName().equals(formatName)) {
                                    found = true;
                                    format.updateFlags(split[0]);
                                }
                            }
                            // A new entry takes the description of the first line that named it;
                            // later lines only add flags.
                            if (!found)
                                formats.add(new FormatDescription(formatName, split[2], split[0]));
                        }
                    }
                } while (process.isAlive());
            }
            return formats;
        } catch (IOException e) {
            throw new FFMPEGException("Failed to get supported format list", e);
        }
    }

    /**
     * Asynchronously probe input for its information with requested timeout.
     * It will block call until probe will complete either by timeout or by receiving all requested information.
     *
     * @param input   Input to analyze
     * @param timeout Maximum wait time in milliseconds
     * @return If input will be analyzed before timeout - returns InputInfo of it, otherwise - null
     * @throws FFMPEGException FFMPEGException
     */
    public static InputInfo probeInput(String input, long timeout) throws FFMPEGException {
        //result returned from this method
        InputInfo info = null;
        ProbeTask task = null;
        // Polls once a second, so the wait is the timeout rounded up to whole seconds and is at
        // least one second even for a timeout of 0. A timeout of 2500 ms waits up to 3000 ms.
        try {
            //create Task
            task = new ProbeTask(input);
            // The ffprobe process was already launched by the constructor; starting the thread
            // begins reading its output.
            task.start();
            //time spent waiting for the probe
            long timeTaken = 0;
            do {
                //wait 1000 milliseconds
                Thread.sleep(1000);
                //update timeout counter
                timeTaken += 1000;
            } while (timeTaken < timeout && !task.isDone());
            //if we left by timeout - than stop probing and leave InputInfo null
            if (!task.isDone()) task.destroy();
            //otherwise the task is done and InputInfo is filled
            else info = task.getInfo();
        } catch (Exception e) {
            // Any failure, including an interrupt during the sleep or ffprobe failing to launch,
            // is wrapped in FFMPEGException, and a started probe is stopped.
            if (task != null) task.destroy();
            throw new FFMPEGException("Failed to probe input", e);
        }
        // Null unless the task finished parsing. On timeout the probe was killed before this
        // point, and what it parsed is not returned.
        return info;
    }

    /**
     * Task that performs ffmpeg probing.
     */
    private static final class ProbeTask extends Thread {
        //Process handler used to query ffprobe
        private final Process probe;
        //Flag when info will be collected
        private volatile boolean done = false;

        //InputInfo that must be returned
        private InputInfo info = null;

        /**
         * Constructor
         *
         * @param input ffmpeg/ffprobe Input
         * @throws IOException IOException
         */
        public ProbeTask(String input) throws IOException {
            // ffprobe starts here, before the thread itself is started.
            probe = ProcessFactory.getInstance().createProbe(input);
        }

        // return collected InputInfo
        public InputInfo getInfo() {
            return info;
        }

        /**
         * An interrupt alone does not unblock readLine. Killing the process closes its stderr, so
         * the read loop reaches end of stream.
         */
        public void destroy() {
            interrupt();
            probe.destroyForcibly();
        }

        @Override
        public void run() {
            InputInfo.Builder infoBuilder = InputInfo.create();
            // ffprobe writes its description of the input to stderr, so that is the stream parsed
            // here.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(probe.getErrorStream()))) {
                String line;
                // Info is published only after ffprobe has exited and its stderr is fully read.
                do {
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();

                        // "Input #0, mpegts, from 'x':" gives the format "mpegts". Only the first
                        // input is read.
                        if (line.startsWith("Input #0")) {  //format reading
                            String[] split = line.split(",");
                            infoBuilder.setFormat(split[1].trim());
                        }

                        if (line.startsWith("Program")) { //program number reading
                            //Program 210 from 0000:0000 with 15 streams
                            String[] split = line.split(" ");
                            // "Program 210 from ..." gives 210. A non-numeric second token throws
                            // NumberFormatException, which ends the thread without setting done.
                            infoBuilder.setProgramNumber(Integer.parseInt(split[1]));
                        }

                        if (line.startsWith("service_name")) { //service name reading
                            //service_name    : 008 YDX
                            // The whole text after the first colon is kept, trimmed, so the
                            // example gives "008 YDX" and a name may hold colons of its own.
                            infoBuilder.setServiceName(line.substring(line.indexOf(':') + 1).trim());
                        }

                        if (line.startsWith("service_provider")) { //provider
                            //service_provider: Ultra HD E
                            infoBuilder.setServiceProvider(line.substring(line.indexOf(':') + 1).trim());
                        }

                        if (line.startsWith("Stream")) {
                            //Stream #0:10[0x271]: Audio: aac ([15][0][0][0] / 0x000F) -> aac (native), 48000 Hz, stereo, fltp
                            //Stream #0:7[0xfbf]: Data: bin_data
                            //Stream #0:0[0xfb9]: Video: mpeg2video (Main) ([2][0][0][0] / 0x0002), yuv420p(progressive), 1440x1080 [SAR 4:3 DAR 16:9], 25 fps, 25 tbr, 90k tbn, 50 tbc
                            // [0x271] == 625

                            //extract stream part
                            String[] split = line.split(":", 4);
                            //locate PID
                            String pidPart = split[1];
                            // For "Stream #0:10[0x271]: Audio: aac ..." the split gives "Stream
                            // #0", "10[0x271]", " Audio" and the rest. The PID is the hex between
                            // "0x" and the last "]".
                            int ppos = pidPart.indexOf("0x");

                            int epos = pidPart.lastIndexOf("]");
                            int pid = 0;
                            // Without a closing bracket the PID stays 0.
                            if (epos > 0) {
                                //[0xfb9]
                                //0xfb9
                                pid = Integer.parseInt(pidPart.substring(ppos + 2, epos), 16);
                            }

                            //locate type
                            String type = split[2].trim();

                            //locate codec
                            split = split[3].trim().split(" ");
                            // The codec is the first word after the type, for example "aac" or
                            // "mpeg2video".
                            String codec = split[0].trim();

                            //create builder
                            StreamInfo.Builder streamBuilder = StreamInfo.create(pid, type, codec);

                            for (String part : line.split(",")) {
                                // The comma part carrying the SAR bracket holds the resolution:
                                // " 1440x1080 [SAR 4:3 DAR 16:9]" gives 1440 and 1080.
                                if (part.contains("SAR")) {
                                    int pos = part.indexOf('[');
                                    //1440x1080
                                    part = part.substring(0, pos).trim();
                                    String[] dimensions = part.split("x");
                                    streamBuilder.setResolution(Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]));
                                }
                            }

                            for (String part : line.split(",")) {
                                // Fractional rates are truncated, so "29.97 fps" gives 29. Streams
                                // without these parts keep width, height and fps at 0.
                                int pos = part.indexOf("fps");
                                if (pos > 0) {
                                    //somth fps
                                    part = part.substring(0, pos).trim();
                                    streamBuilder.setFPS((int) Double.parseDouble(part));
                                }
                            }

                            infoBuilder.addStream(streamBuilder.build());
                        }
                    }
                } while (probe.isAlive());
                //get all info, not wait until timer expires
                info = infoBuilder.build();
                //notify about completion
                done = true;
            } catch (IOException e) {
                // An IOException leaves done false, so probeInput waits out the full timeout and
                // returns null.
                e.printStackTrace();
            }
        }

        public boolean isDone() {
            return done;
        }
    }
}
