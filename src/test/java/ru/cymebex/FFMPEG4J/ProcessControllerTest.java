/*
 * Runs real ffmpeg processes through ProcessController and checks the status it reports: RUNNING
 * after start, STOPPED after stop, and DEAD when ffmpeg ends on its own or when the warm-up timer
 * runs out with no progress.
 */
package ru.cymebex.FFMPEG4J;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ProcessControllerTest {
    @TempDir
    Path dir;

    @Test
    void startRunsAndStopStops() {
        ProcessController controller = new ProcessController(
                ProcessConfiguration.build("-re", "-f", "lavfi", "-i", "testsrc", "-f", "null", "-"));
        List<String> log = new CopyOnWriteArrayList<>();
        controller.setLoggerAdapter(log::add);
        controller.start();
        assertEquals(ProcessController.Status.RUNNING, controller.getStatus());
        assertTrue(controller.getPID() > 0);
        // The first logged line lists the arguments, with -hide_banner put in front of the
        // configured ones.
        assertEquals("Starting process with arguments -hide_banner -re -f lavfi -i testsrc -f null -", log.get(0));
        controller.stop();
        assertEquals(ProcessController.Status.STOPPED, controller.getStatus());
        assertThrows(IllegalStateException.class, controller::stop);
    }

    @Test
    void endedProcessReadsDead() throws Exception {
        ProcessController controller = new ProcessController(
                ProcessConfiguration.build("-f", "lavfi", "-i", "testsrc", "-t", "0.2", "-f", "null", "-"));
        controller.start();
        controller.getProcessHandler().waitFor();
        // An exit that did not come from stop reads as DEAD, not STOPPED.
        assertEquals(ProcessController.Status.DEAD, controller.getStatus());
        assertFalse(controller.isAlive());
    }

    @Test
    void configuredWarmUpTurnsStalledProcessDead() throws Exception {
        ProcessConfiguration configuration = ProcessConfiguration.build(
                "-i", Media.fifo(dir).toString(), "-f", "null", "-");
        configuration.setInfoParser(true);
        // Nothing writes the FIFO, so no progress line ever comes; with a warm-up of 2 the status
        // is still RUNNING at one second and DEAD at three and a half, and the process must then
        // exit.
        configuration.setWarmUpTimer(2);
        ProcessController controller = new ProcessController(configuration);
        controller.start();
        Thread.sleep(1000);
        assertEquals(ProcessController.Status.RUNNING, controller.getStatus());
        Thread.sleep(2500);
        assertEquals(ProcessController.Status.DEAD, controller.getStatus());
        assertTrue(controller.getProcessHandler().waitFor(5, TimeUnit.SECONDS));
    }
}
