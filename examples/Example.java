import ru.cymebex.FFMPEG4J.FFMPEGUtil;
import ru.cymebex.FFMPEG4J.ProcessConfiguration;
import ru.cymebex.FFMPEG4J.ProcessController;

/**
 * Example: what ffmpeg supports, what an input holds, and an ffmpeg run on that input.
 * Usage: java -cp target/classes examples/Example.java <media file or URL>
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String input = args[0];
        System.out.println("Codecs: " + FFMPEGUtil.getSupportedCodecs().size());
        System.out.println("Formats: " + FFMPEGUtil.getSupportedFormats().size());
        System.out.println("Probe: " + FFMPEGUtil.probeInput(input, 5000));

        //decode the input and throw the result away, watching the progress
        ProcessConfiguration configuration = ProcessConfiguration.build("-i", input, "-f", "null", "-");
        configuration.setInfoParser(true);
        ProcessController controller = new ProcessController(configuration);
        controller.setLoggerAdapter(line -> System.out.println("ffmpeg: " + line));
        controller.start();
        System.out.println("Status: " + controller.getStatus() + ", PID " + controller.getPID());
        while (controller.isAlive()) {
            Thread.sleep(500);
            System.out.println("Status: " + controller.getStatus());
        }
    }
}
