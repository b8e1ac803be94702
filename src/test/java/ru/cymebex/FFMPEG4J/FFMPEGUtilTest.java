/*
 * Checks FFMPEGUtil against the real ffmpeg and ffprobe on the PATH: the parsed codec and format
 * lists, and probing of an MPEG-TS made by Media. An input that never answers must give null, and
 * an interrupted caller must get FFMPEGException with no child process left running.
 */
package ru.cymebex.FFMPEG4J;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class FFMPEGUtilTest {
    /**
     * Each test gets a fresh temporary folder, so the media files and FIFOs of different tests
     * never clash.
     */
    @TempDir
    Path dir;

    @Test
    void supportedCodecsHoldH264WithItsFlags() throws Exception {
        List<CodecDescription> codecs = FFMPEGUtil.getSupportedCodecs();
        // the legend lines "D..... = Decoding supported" are no codecs
        assertTrue(codecs.stream().noneMatch(codec -> codec.getName().equals("=")));
        CodecDescription h264 = codecs.stream()
                .filter(codec -> codec.getName().equals("h264")).findFirst().orElseThrow();
        assertTrue(h264.isSupportingDecode());
        assertTrue(h264.isSupportingEncode());
        assertTrue(h264.isVideoCodec());
        assertFalse(h264.isAudioCodec());
        assertTrue(h264.getDescription().startsWith("H.264"));
    }

    @Test
    void supportedFormatsSplitCommaNamesAndMergeFlags() throws Exception {
        List<FormatDescription> formats = FFMPEGUtil.getSupportedFormats();
        // Adding every name to a set fails on the first duplicate, so a format named on both a
        // muxer and a demuxer line must come back as one entry.
        Set<String> names = new HashSet<>();
        for (FormatDescription format : formats)
            assertTrue(names.add(format.getName()), "twice: " + format.getName());
        assertTrue(names.contains("mov"));
        assertFalse(names.contains("="));
        // mp4 is muxed on its own line and demuxed on the "mov,mp4,..." line
        FormatDescription mp4 = formats.stream()
                .filter(format -> format.getName().equals("mp4")).findFirst().orElseThrow();
        assertTrue(mp4.hasMuxingSupport());
        assertTrue(mp4.hasDemuxingSupport());
    }

    @Test
    void probeInputReadsProgramServiceAndStreams() throws Exception {
        // The file sets program 77 and the service name and provider through ffmpeg options; the
        // colon in News: 24 checks that the whole name is kept.
        InputInfo info = FFMPEGUtil.probeInput(Media.transportStream(dir).toString(), 5000);
        assertNotNull(info);
        assertEquals("mpegts", info.getFormat());
        assertEquals(77, info.getProgramNumber());
        assertEquals("News: 24", info.getServiceName());
        assertEquals("Prov X", info.getServiceProvider());
        StreamInfo[] streams = info.getStreams().toArray(new StreamInfo[0]);
        // The two streams are expected in the order video then audio, and the audio one must
        // report width 0.
        assertEquals(2, streams.length);
        assertEquals(0x100, streams[0].getPid());
        assertEquals("Video", streams[0].getType());
        assertEquals("mpeg2video", streams[0].getCodec());
        assertEquals(320, streams[0].getWidth());
        assertEquals(240, streams[0].getHeight());
        assertEquals(25, streams[0].getFps());
        assertEquals(0x101, streams[1].getPid());
        assertEquals("Audio", streams[1].getType());
        assertEquals("mp2", streams[1].getCodec());
        assertEquals(0, streams[1].getWidth());
    }

    @Test
    void probeInputGivesNullWhenTheInputNeverAnswers() throws Exception {
        // Nothing writes the FIFO, so opening it blocks, and the probe must give null once the
        // 1000 timeout runs out.
        assertNull(FFMPEGUtil.probeInput(Media.fifo(dir).toString(), 1000));
    }

    @Test
    void probeInputStopsFfprobeWhenInterrupted() throws Exception {
        String fifo = Media.fifo(dir).toString();
        // The flag is already set when probeInput starts, and the call must then fail with
        // FFMPEGException.
        Thread.currentThread().interrupt();
        assertThrows(FFMPEGException.class, () -> FFMPEGUtil.probeInput(fifo, 5000));
        // Every child process of the JVM must exit within five seconds, so the failed probe may
        // not leave ffprobe blocked on the FIFO.
        for (ProcessHandle child : ProcessHandle.current().children().toArray(ProcessHandle[]::new))
            assertNotNull(child.onExit().get(5, TimeUnit.SECONDS), "still running: " + child.info());
    }
}
