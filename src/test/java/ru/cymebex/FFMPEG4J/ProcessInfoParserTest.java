/*
 * Feeds ProcessInfoParser text through a pipe read as ffmpeg's stderr, checking fps, bitrate,
 * source lock and the switch from warm-up to dead timer, while other lines reach the logger.
 */
package ru.cymebex.FFMPEG4J;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ProcessInfoParserTest {
    private final List<String> log = new ArrayList<>();
    private final PipedWriter stderr = new PipedWriter();
    private final ProcessInfoParser parser;

    ProcessInfoParserTest() throws Exception {
        parser = new ProcessInfoParser(new BufferedReader(new PipedReader(stderr)), log::add);
    }

    /**
     * The chunk is flushed into the pipe before read runs on the same thread, so it is already
     * waiting.
     */
    private void write(String text) throws Exception {
        stderr.write(text);
        stderr.flush();
        parser.read();
    }

    @Test
    void progressLineGivesFpsAndBitrateAndOtherLinesReachTheLogger() throws Exception {
        assertFalse(parser.isSourceLocked());
        // 29.97 reads as 29; the blank line is not logged, and the progress line ended by \r fills
        // the fields instead.
        write("Press [q] to stop\n\nframe=  100 fps=29.97 q=28.0 size=  1024kB time=00:00:04.00 bitrate= 512.0kbits/s speed=1x\r");
        assertEquals(29, parser.getFps());
        assertEquals("512.0kbits/s", parser.getBitrate());
        assertTrue(parser.isSourceLocked());
        assertEquals(List.of("Press [q] to stop"), log);
    }

    @Test
    void progressLineInTwoPartsIsNotLost() throws Exception {
        // The line breaks inside fps= 25, so the parser must keep the first part until the rest
        // arrives.
        write("frame=  100 fps= 2");
        write("5 q=28.0 size=  1024kB time=00:00:04.00 bitrate=2097.2kbits/s speed=1x\r");
        assertEquals(25, parser.getFps());
        assertEquals("2097.2kbits/s", parser.getBitrate());
        assertTrue(parser.isSourceLocked());
        assertTrue(log.isEmpty());
    }

    @Test
    void progressLineSwitchesFromWarmUpToDeadTimer() throws Exception {
        // Before any progress the warm-up timer applies, so a dead timer of 0 leaves the stream
        // alive until a progress line arrives.
        parser.setDeadTimer(0);
        Thread.sleep(50);
        assertTrue(parser.isStreamAlive());
        write("frame=    1 fps=0.0 q=0.0 size=0kB time=00:00:00.04 bitrate=N/A speed=1x\r");
        Thread.sleep(50);
        assertFalse(parser.isStreamAlive());
    }
}
