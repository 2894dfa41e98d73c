// The start: runs the app under Robolectric with the console that stands in for JavaScript. It reads
// lines such as "OtaKeysBridge.connected" or "wait 500" from standard input, keeps the main looper
// turning while it waits for the next one, and ends at the end of input.
package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConsoleMain {
    private static final String END = "\u0000end";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ConsoleMain.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println(e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        Console console = new Console();
        console.start();
        reader.start();
        for (String line; !(line = take(lines, console)).equals(END); ) {
            console.run(line);
        }
    }

    private static String take(BlockingQueue<String> lines, Console console) throws InterruptedException {
        String line;
        while ((line = lines.poll(10, TimeUnit.MILLISECONDS)) == null) {
            console.pump(0);
        }
        return line;
    }
}
