package ru.cymebex.FFMPEG4J;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Makes the tests' media with the real ffmpeg, in a test's temporary folder.
 */
final class Media {
    private Media() {
    }

    //run a command to its end, failing when it fails
    static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0)
            throw new IOException("Command failed: " + String.join(" ", command));
    }

    //an MPEG-TS of one second: program 77, 320x240 mpeg2video at 25 fps and mp2 audio
    static Path transportStream(Path dir) throws IOException, InterruptedException {
        Path file = dir.resolve("in.ts");
        run("ffmpeg", "-hide_banner", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine", "-t", "1", "-c:v", "mpeg2video", "-c:a", "mp2",
                "-mpegts_service_id", "77", "-metadata", "service_name=News: 24",
                "-metadata", "service_provider=Prov X", file.toString());
        return file;
    }

    //an input that never answers: a FIFO that nothing writes
    static Path fifo(Path dir) throws IOException, InterruptedException {
        Path file = dir.resolve("fifo");
        run("mkfifo", file.toString());
        return file;
    }
}
