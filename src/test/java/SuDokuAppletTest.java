import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs the applet in a shown Frame under a display; the test does the host's part by answering
 * getImage and getParameter.
 */
public class SuDokuAppletTest {
    Frame frame = new Frame();

    SuDokuApplet applet;

    @Before
    public void start() {
        applet = startApplet(null);
    }

    @After
    public void close() {
        frame.dispose();
    }

    SuDokuApplet startApplet(final String modeParam) {
        SuDokuApplet a = new SuDokuApplet() {
            public Image getImage(URL url) {
                return Toolkit.getDefaultToolkit().getImage(url);
            }

            public String getParameter(String name) {
                return name.equals("Mode") ? modeParam : null;
            }
        };
        frame.removeAll();
        frame.add(a);
        frame.setSize(760, 520);
        frame.setVisible(true);
        a.init();
        return a;
    }

    @Test
    public void startShowsLevelMenuInBothLayouts() {
        for (String mode : new String[] {null, "1"}) {
            applet = startApplet(mode);
            assertEquals("Select a level to play from the right menu", applet.message);
            assertEquals(mode == null ? 580 : 475, applet.easyButton.getX());
            assertTrue(applet.easyButton.isShowing());
            assertTrue(applet.mediumButton.isShowing());
            assertTrue(applet.hardButton.isShowing());
            assertTrue(applet.fiendishButton.isShowing());
            assertTrue(applet.enterButton.isShowing());
            assertFalse(applet.hintButton.isShowing());
            assertFalse(applet.doneButton.isShowing());
        }
    }
}
