/*
 * The start command's launcher (the device stand-in's power button): boots the app on the Device
 * with the local server running, lets it settle and prints the screen. Its name doesn't end in
 * Test, so surefire runs it only when asked for by name (see the README's start section):
 *   mvn -q -B test -Dtest=host.Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.args="..."
 * start.args: empty for the launcher, or action=ACTION data=URI key=value (string extras).
 */
package host;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Held, so that its level stays: PDFBox's font notices would bury the screen. */
    private static final Logger PDFBOX = Logger.getLogger("org.apache.pdfbox");

    @Test
    public void start() {
        PDFBOX.setLevel(Level.SEVERE);
        Device device = Device.start(Device.intent(System.getProperty("start.args", "")));
        System.out.println(device.screen());
    }
}
