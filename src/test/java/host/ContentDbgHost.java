package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app under Robolectric with the stand-in server, prints the screen, then
 * takes the steps given in -Dsteps="step;step;..." (see AppDriver.step) and prints the screen after each.
 * -Dpayload=NAME serves the payload variant stubs/server/data/payload-NAME.json (a back end ...);
 * -Dserver=down starts with the stand-in server unreachable. Not a test: Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDbgHost {

    @Test
    public void run() {
        AppDriver.server().setDown("down".equals(System.getProperty("server")));
        AppDriver app = AppDriver.start(System.getProperty("payload"));
        System.out.println("> start"); synchronized (AppDriver.server().log) { System.out.println("SERVERLOG " + AppDriver.server().log); }
        System.out.print(app.describe());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            try {
                app.step(step.trim());
            } catch (RuntimeException e) {
                System.out.println("step failed: " + e);
            }
            System.out.print(app.describe());
        }
    }
}
