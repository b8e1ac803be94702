package ru.cymebex.FFMPEG4J;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringJoiner;

/**
 * Class that controls the ffmpeg's process.
 */
public final class ProcessController {
    private ProcessConfiguration configuration;

    public long getPID() {
        // Returns -1 until start has created a process.
        if (processHandler==null) return -1;
        return processHandler.pid();
    }

    public Process getProcessHandler() {
        return processHandler;
    }

    private Process processHandler = null;
    private ProcessInfoParser processInfoParser = null;
    private LoggerAdapterInterface loggerAdapter = null;
    private Thread infoParserThread = null;
    private volatile Status status = Status.INITIATED;

    public void setLoggerAdapter(LoggerAdapterInterface loggerAdapter) {
        this.loggerAdapter = loggerAdapter;
    }

    public String getProcessStartupArguments() {
        StringJoiner joiner = new StringJoiner(" ");
        for (String argument : configuration.getArguments()) {
            joiner.add(argument);
        }
        return joiner.toString();
    }

    public ProcessController(ProcessConfiguration configuration) {
        this.configuration = configuration;
    }

    public void start() {
        // A controller in STOPPED, DEAD or INITIATED state may be started again and gets a new
        // process.
        if (status == Status.STARTING || status == Status.RUNNING)
            throw new IllegalStateException("Process is started already");
        status = Status.STARTING;
        try {
            //create ffmpeg process
            processHandler = ProcessFactory.getInstance().createProcess(configuration);
            if (loggerAdapter != null)
                loggerAdapter.printMessage("Starting process with arguments " + getProcessStartupArguments());
            //if need to parse output and input info
            if (configuration.hasInfoParser()) {
                //create parser
                processInfoParser = new ProcessInfoParser(new BufferedReader(new InputStreamReader(processHandler.getErrorStream())), loggerAdapter); //read stderr for parsing
                //set timeouts
                processInfoParser.setDeadTimer(configuration.getDeadTimer());
                processInfoParser.setWarmUpTimer(configuration.getWarmUpTimer());
                //create parser thread
                infoParserThread = new Thread(() -> {
                    // Polls stderr every 50 ms. An interrupt or a read error ends the thread.
                    while (!Thread.interrupted()) {
                        try {
                            Thread.sleep(50);
                            //parser read console input and handle information.
                            processInfoParser.read();
                        } catch (InterruptedException | IOException e) {
                            break;
                        }
                    }
                });
                //start parser thread
                infoParserThread.start();
            }
            //process is running if it created without error.
            status = Status.RUNNING;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed launch goes straight to DEAD, and no exception reaches the caller.
            status = Status.DEAD;
        }
    }


    public Status getStatus() {
        // Reading the status also checks the process and may stop it, so a RUNNING status can turn
        // into DEAD here.
        readProcessStatus();
        return status;
    }

    public void stop() {
        // The parser thread is interrupted even when this call then throws.
        if (infoParserThread != null)
            infoParserThread.interrupt();
        // Only RUNNING can be stopped; any other state throws IllegalStateException.
        if (status == Status.RUNNING) {
            status = Status.STOPPED;
            if (processHandler != null)
                processHandler.destroyForcibly();
        } else
            throw new IllegalStateException("Process is not running");
    }

    private void readProcessStatus() {
        if (status == Status.RUNNING) {
            //if ffmpeg is not running - status is dead
            if (!processHandler.isAlive()) {
                // stop sets STOPPED first, and DEAD then replaces it to mark that the process
                // ended without being asked to.
                stop();
                status = Status.DEAD;
            } else {
                //process is running but is it streaming?
                //if ffmpeg outputs stderr information - than process is streaming
                //check infoParser
                if (configuration.hasInfoParser()) {
                    // The stream counts as dead when no progress line arrived within the parser's
                    // current timer; the process is then killed.
                    if (!processInfoParser.isStreamAlive()) {
                        //if infoParser detects that stream is not alive - than process is dead.
                        stop();
                        status = Status.DEAD;
                    }
                }
            }
        }
    }


    public boolean isAlive() {
        readProcessStatus();
        // INITIATED and STARTING also count as alive.
        return !(status == Status.STOPPED || status == Status.DEAD);
    }


    //Possible process statuses
    public enum Status {
        INITIATED,
        STARTING,
        RUNNING,
        STOPPED,
        DEAD
    }
}
