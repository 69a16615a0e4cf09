/*
 * Tests that build the real polaralign program on the Swing event thread and reach its private
 * fields by reflection. Through those fields they open generated gray PNGs with the program's file
 * chooser, send synthetic mouse, wheel and key events, press its buttons, and read back labels,
 * table cells and painted pixels. Each test gets a fresh program from start, and stop disposes
 * every window afterwards, so only files written to the working directory outlive a test.
 * Threading rests on three helpers: edt runs work through invokeAndWait, waitFor polls, and open
 * drives the modal chooser from the test thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the real program on the display: its menus, buttons, tables, image panels and events. */
class PolarAlignTest {

    /**
     * Two point pairs, each filling one table row; their perpendicular bisectors x + y = 550 and x
     * - y = 50 meet at the noted center.
     */
    static final int[] SKY_PAIRS = {400, 250, 300, 150, 200, 250, 300, 150}; // center (300,250)
    /**
     * The same layout shifted: the bisectors x + y = 540 and x - y = 120 meet at the noted center.
     */
    static final int[] MOUNT_PAIRS = {430, 210, 330, 110, 230, 210, 330, 110}; // center (330,210)
    /**
     * The color a bisector is painted in once its row's OK box is cleared.
     */
    static final Color GRAY = new Color(128, 128, 128);

    /**
     * Holds the generated pictures; JUnit creates a new directory for each test.
     */
    @TempDir
    Path dir;
    /**
     * A new program for each test, built by start.
     */
    polaralign app;

    /**
     * Like Runnable but allowed to throw checked exceptions, so reflection and file calls fit in
     * the lambdas passed to edt.
     */
    interface Job {
        void run() throws Exception;
    }

    @BeforeEach
    void start() throws Exception {
        // The program is built on the event thread, like every other access to its components
        // here.
        edt(() -> app = new polaralign());
    }

    @AfterEach
    void stop() throws Exception {
        // Disposing every window, not only the main frame, also closes the picture frames, the
        // merged frame and any dialog. Otherwise a later test could find a leftover window still
        // showing.
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Runs the job on the event thread and blocks until it has finished. A one-element array
     * carries a checked exception out of the Runnable so the test thread can rethrow it unchanged.
     */
    static void edt(Job job) throws Exception {
        Exception[] failure = {null};
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Polls every 20 ms and fails with "timed out" once 10 seconds pass without the condition
     * holding.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Reads a field declared on the owner's own runtime class, private ones included; inherited
     * fields are not found. A wrong type surfaces as a ClassCastException at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    <T> T get(String name) throws Exception {
        return field(app, name);
    }

    String text(String label) throws Exception {
        return ((JLabel) get(label)).getText();
    }

    /**
     * doClick fires the button's listeners synchronously on the event thread, so their effects are
     * in place when this returns.
     */
    void press(String button) throws Exception {
        AbstractButton b = get(button);
        edt(b::doClick);
    }

    /**
     * A 600 x 500 picture of one gray level; sky pictures use 40 and mount pictures 80, so painted
     * pixels show which picture is drawn.
     */
    File picture(String name, int gray) throws Exception {
        BufferedImage im = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB);
        Graphics g = im.getGraphics();
        g.setColor(new Color(gray, gray, gray));
        g.fillRect(0, 0, 600, 500);
        File f = dir.resolve(name).toFile();
        ImageIO.write(im, "png", f);
        return f;
    }

    /** Chooses the menu item, approves the modal chooser from this thread, returns its title. */
    String open(String menu, String frame, File file) throws Exception {
        JFileChooser chooser = get("seleccionarArchivo");
        AbstractButton item = get(menu);
        // invokeLater, not edt: the click opens a modal chooser that blocks its handler until
        // approved, so waiting for the click to finish would never return.
        SwingUtilities.invokeLater(item::doClick);
        waitFor(chooser::isShowing);
        String[] title = {null};
        // The title is read and the file approved on the event thread while the modal chooser is
        // up; approving returns control to the menu handler, which then shows the frame.
        edt(() -> {
            title[0] = chooser.getDialogTitle();
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        JFrame window = get(frame);
        waitFor(window::isShowing);
        // An empty job flushes events queued before it, so the panel holds the new image before
        // its loading is polled.
        edt(() -> { });
        ImagePanel panel = get(frame.equals("frame1") ? "picturePanel1" : "picturePanel2");
        // Waits until the image reports a height and prepareImage says it is fully loaded, so
        // later paints and clicks see the whole picture.
        waitFor(() -> panel.getImage().getHeight(null) > 0
                && panel.prepareImage(panel.getImage(), null));
        return title[0];
    }

    String openSky() throws Exception {
        return open("menuOpenSkyImage", "frame1", picture("sky.png", 40));
    }

    String openMount() throws Exception {
        return open("menuOpenMountImage", "frame2", picture("mount.png", 80));
    }

    /**
     * xy holds x, y pairs, one MOUSE_PRESSED each, with click count 1 and no modifiers; an odd
     * count would run past the array on the last y.
     */
    void click(String panel, int button, int... xy) throws Exception {
        Component p = get(panel);
        edt(() -> {
            for (int i = 0; i < xy.length; i += 2) {
                p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        0, xy[i], xy[i + 1], 1, false, button));
            }
        });
    }

    /** Opens both pictures, clicks both example pairs and calculates both centers. */
    void bothCenters() throws Exception {
        openSky();
        openMount();
        clickSky(SKY_PAIRS);
        click("picturePanel2", MouseEvent.BUTTON1, MOUNT_PAIRS);
        press("boto1");
        press("boto2");
    }

    void clickSky(int... xy) throws Exception {
        click("picturePanel1", MouseEvent.BUTTON1, xy);
    }

    /** The color of a pixel of what the component paints. */
    Color pixel(String component, int x, int y) throws Exception {
        Component c = get(component);
        BufferedImage im = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
        edt(() -> c.paint(im.getGraphics()));
        return new Color(im.getRGB(x, y));
    }

    /**
     * Cells in column order: STAR, OK, X1, Y1, X2, Y2.
     */
    static List<Object> row(JTable table, int row) {
        List<Object> cells = new ArrayList<>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            cells.add(table.getValueAt(row, c));
        }
        return cells;
    }

    /**
     * Depth first, each child before its descendants; the button order checked in the start test
     * relies on this order.
     */
    static List<Component> all(Container c) {
        List<Component> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            found.add(child);
            if (child instanceof Container) {
                found.addAll(all((Container) child));
            }
        }
        return found;
    }

    @Test
    void startShowsTheMainWindow() throws Exception {
        JFrame frame = get("frame");
        assertTrue(frame.isShowing());
        assertEquals("Polar Alignement", frame.getTitle());
        for (String name : new String[] {"taula1", "taula2"}) {
            JTable table = get(name);
            assertTrue(table.isShowing());
            assertEquals(50, table.getRowCount());
            // The last row is star 50, with its OK box unchecked.
            assertEquals(List.of(50, false), row(table, 49).subList(0, 2));
            List<String> columns = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                columns.add(table.getColumnName(c));
            }
            assertEquals(List.of("STAR", "OK", "X1", "Y1", "X2", "Y2"), columns);
        }
        List<String> buttons = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (Component c : all(frame.getContentPane())) {
            // Buttons with empty text are skipped; the others are trimmed.
            if (c instanceof JButton && !((JButton) c).getText().isEmpty()) {
                buttons.add(((JButton) c).getText().trim());
            } else if (c instanceof JLabel) {
                labels.add(((JLabel) c).getText().trim());
            }
        }
        assertEquals(List.of("Calculate Sky Center", "Calculate Mount Center", "Clear sky table",
                "Clear mount table", "Calculate displacement", "Night", "Day"), buttons);
        assertTrue(labels.containsAll(List.of("SKY CENTER COORD", "MOUNT CENTER COORD",
                "Displacement in pixels", "Error in pixels", "Input Latitute value degrees")));
        assertTrue(((Component) get("cb1")).isShowing());
        assertTrue(((Component) get("drawArea")).isShowing());
    }

    @Test
    void openSkyImageShowsThePictureInItsWindow() throws Exception {
        assertEquals("Open sky picture", openSky());
        ImagePanel panel = get("picturePanel1");
        assertEquals(600, panel.getImage().getWidth(null));
        assertEquals(new Color(40, 40, 40), pixel("picturePanel1", 10, 10));
        // Opened a second time before clicking, so the row check below also shows the click is
        // recorded only once.
        openSky(); // opened again: each click is recorded once
        clickSky(400, 250);
        // One click fills X1 and Y1 only; X2 stays null until the pair's second point.
        assertEquals(List.of(1, false, 400, 250), row(get("taula1"), 0).subList(0, 4));
        assertEquals(null, ((JTable) get("taula1")).getValueAt(0, 4));
    }

    @Test
    void skyClicksFillRowsDrawMarksAndBisectorsAndWarnWhenFull() throws Exception {
        openSky();
        JTable table = get("taula1");
        click("picturePanel1", MouseEvent.BUTTON3, 50, 50);
        assertEquals(null, table.getValueAt(0, 2)); // only the left button picks a sky point
        clickSky(400, 250);
        assertEquals(false, table.getValueAt(0, 1));
        clickSky(300, 150);
        assertEquals(List.of(1, true, 400, 250, 300, 150), row(table, 0));
        // The point is (400,250), so this pixel lies 3 pixels along the diagonal of its cross.
        assertEquals(Color.YELLOW, pixel("picturePanel1", 403, 253)); // the mark's cross
        assertEquals(Color.YELLOW, pixel("picturePanel1", 500, 50)); // bisector y = 550 - x
        // i runs from 2 to 18: with the 2 clicks above, that makes 19 clicks, 9 full rows and a
        // half row 9 with x = 370.
        for (int i = 2; i < 19; i++) {
            clickSky(10 + 20 * i, 450);
        }
        assertEquals(" ", text("etiq5"));
        // The 20th click completes row 9, the tenth row, and the full warning appears.
        clickSky(420, 450);
        assertEquals("THE SKY TABLE IS FULL: STOP! NO MORE STARS!!", text("etiq5"));
        assertEquals(List.of(10, true, 370, 450, 420, 450), row(table, 9));
    }

    @Test
    void calculateSkyCenterCrossesTheBisectors() throws Exception {
        openSky();
        // Written to the working directory; it is deleted first so isFile proves this press wrote
        // it.
        File written = new File("center_sky.jpg");
        Files.deleteIfExists(written.toPath());
        clickSky(SKY_PAIRS);
        assertNotEquals(Color.YELLOW, pixel("picturePanel1", 305, 250));
        press("boto1");
        assertEquals("(X,Y) of the sky center: (300,250)", text("etiq3"));
        assertEquals(Color.YELLOW, pixel("picturePanel1", 305, 250)); // the crosshair
        assertTrue(written.isFile());
        // Rows 2 and 3 add bisectors x = 300 and y = 250, which pass through the same center, so
        // the result stays put.
        clickSky(200, 100, 400, 100, 100, 200, 100, 300); // bisectors x = 300 and y = 250
        press("boto1");
        assertEquals("(X,Y) of the sky center: (300,250)", text("etiq3"));
    }

    @Test
    void calculateSkyCenterRefusesMissingData() throws Exception {
        // Without a picture the press leaves etiq5 at its initial single space.
        press("boto1"); // no picture yet: nothing is computed
        assertEquals(" ", text("etiq5"));
        openSky();
        press("boto1");
        assertEquals(" THE SKY TABLE IS EMPTY!!!!!", text("etiq5"));
        // One pair gives a single bisector, which has nothing to cross.
        clickSky(400, 250, 300, 150);
        press("boto1");
        assertEquals(" NOT ENOUGH DATA IN THE SKY TABLE!!!!!", text("etiq5"));
        assertEquals(" SKY CENTER COORD ", text("etiq3"));
    }

    @Test
    void aHalfFilledRowIsLeftOutOfTheCenter() throws Exception {
        openSky();
        clickSky(SKY_PAIRS);
        // The fifth click only fills X1 and Y1 of row 2.
        clickSky(100, 400);
        press("boto1");
        assertEquals("(X,Y) of the sky center: (300,250)", text("etiq3"));
    }

    @Test
    void openMountImageAndClickWithAnyButton() throws Exception {
        assertEquals("Open mount picture", openMount());
        openMount(); // opened again: each click is recorded once
        // Unlike the sky panel, the right button is accepted here.
        click("picturePanel2", MouseEvent.BUTTON3, 430, 210, 330, 110);
        assertEquals(List.of(1, true, 430, 210, 330, 110), row(get("taula2"), 0));
        assertEquals("(X,Y) coordinate of point: (330,110)", text("etiq2"));
        // The mark's color, 3 pixels along the diagonal from (430,210).
        assertEquals(new Color(150, 150, 250), pixel("picturePanel2", 433, 213));
    }

    @Test
    void calculateMountCenterWithoutRefraction() throws Exception {
        openMount();
        File written = new File("center_mount.jpg");
        Files.deleteIfExists(written.toPath());
        click("picturePanel2", MouseEvent.BUTTON1, MOUNT_PAIRS);
        press("boto2");
        assertEquals("(X,Y) of the mount center: (330,210)", text("etiq4"));
        assertTrue(written.isFile());
    }

    @Test
    void refractionMovesTheMountCenterDown() throws Exception {
        openMount();
        click("picturePanel2", MouseEvent.BUTTON1, MOUNT_PAIRS);
        JTextField latitude = get("input2");
        JTextField scale = get("input3");
        JButton mountButton = get("boto2");
        press("cb1");
        assertEquals(Color.RED, mountButton.getBackground());
        edt(() -> {
            latitude.setText("41");
            scale.setText("2.0");
            // postActionEvent fires the field's action listeners, which fill input10 and input11.
            scale.postActionEvent(); // what Enter does
        });
        assertEquals("69", ((JTextField) get("input10")).getText());
        assertEquals("34", ((JTextField) get("input11")).getText());
        press("boto2");
        // The center moves down by 34 pixels, the value shown in input11.
        assertEquals("(X,Y) of the mount center: (330,244)", text("etiq4"));
        press("cb1");
        // Unchecking cb1 clears input10 and brings back the unshifted center.
        assertEquals("", ((JTextField) get("input10")).getText());
        assertEquals(Color.LIGHT_GRAY, mountButton.getBackground());
        press("boto2");
        assertEquals("(X,Y) of the mount center: (330,210)", text("etiq4"));
    }

    @Test
    void okBoxGreysTheLineAndLeavesThePairOut() throws Exception {
        openSky();
        JTable sky = get("taula1");
        clickSky(SKY_PAIRS);
        // The bisector x + y = 100 passes through (20,80) and pulls the computed center away from
        // (300,250).
        clickSky(0, 0, 100, 100); // bisector y = 100 - x, off the center
        press("boto1");
        assertNotEquals("(X,Y) of the sky center: (300,250)", text("etiq3"));
        assertEquals(Color.YELLOW, pixel("picturePanel1", 20, 80));
        // Clearing row 2's OK box repaints its bisector gray and leaves that row out of the next
        // center.
        edt(() -> sky.setValueAt(false, 2, 1));
        assertEquals(GRAY, pixel("picturePanel1", 20, 80));
        press("boto1");
        assertEquals("(X,Y) of the sky center: (300,250)", text("etiq3"));

        openMount();
        JTable mount = get("taula2");
        click("picturePanel2", MouseEvent.BUTTON1, MOUNT_PAIRS);
        edt(() -> mount.setValueAt(false, 0, 1));
        // Mount bisectors are blue while their row's OK box is checked.
        assertEquals(GRAY, pixel("picturePanel2", 500, 40)); // bisector y = 540 - x
        edt(() -> mount.setValueAt(true, 0, 1));
        assertEquals(Color.BLUE, pixel("picturePanel2", 500, 40));
    }

    @Test
    void clearTablesEmptyRowsMarksAndCenters() throws Exception {
        bothCenters();
        press("boto3");
        // Clearing keeps the star number, resets OK to false and blanks the coordinates.
        assertEquals(List.of(1, false, "", "", "", ""), row(get("taula1"), 0));
        assertNotEquals(Color.YELLOW, pixel("picturePanel1", 403, 253));
        press("boto5");
        // With the sky center cleared, the displacement cannot be computed.
        assertEquals("DISPLACEMENT IMPOSSIBLE TO CALCULATE", text("etiq7"));
        clickSky(10, 20);
        // The next sky click fills row 0 again.
        assertEquals(List.of(10, 20), row(get("taula1"), 0).subList(2, 4));
        press("boto4");
        assertEquals(List.of(2, false, "", "", "", ""), row(get("taula2"), 1));
        // Clearing the mount table also resets the stored mount center.
        assertEquals(new Point(0, 0), get("centerm"));
    }

    @Test
    void displacementShowsTheMoveTheErrorAndTheArrow() throws Exception {
        openSky();
        openMount();
        clickSky(SKY_PAIRS);
        press("boto1");
        press("boto5");
        // The mount center is still missing at this point.
        assertEquals("DISPLACEMENT IMPOSSIBLE TO CALCULATE", text("etiq7"));
        click("picturePanel2", MouseEvent.BUTTON1, MOUNT_PAIRS);
        press("boto2");
        JTextField arcsec = get("ctext1");
        edt(() -> arcsec.setText("2.0"));
        press("boto5");
        // Sky center (300,250) and mount center (330,210) give 330 - 300 = 30 and 210 - 250 = -40.
        assertEquals("MOVE X= 30    MOVE y= -40", text("etiq7"));
        // sqrt(30² + 40²) = 50 pixels; 50 × 2.0 arcsec per pixel = 100.0.
        assertEquals("Error value (pixels / arcsec): 50 / 100.0", text("etiq8"));
        // The arrow runs (36,-48), which is 1.2 × (30,-40); (118,76) is its midpoint.
        assertEquals(Color.BLACK, pixel("drawArea", 118, 76)); // arrow from (100,100) to (136,52)
    }

    @Test
    void nightAndDayColours() throws Exception {
        press("boto6");
        assertEquals(Color.RED, pixel("p3", 3, 3));
        assertEquals(Color.RED, ((JTable) get("taula1")).getBackground());
        press("boto7");
        assertEquals(new Color(240, 240, 240), pixel("p3", 3, 3));
    }

    @Test
    void wheelAndArrowKeysZoomThePicture() throws Exception {
        openSky();
        openSky(); // opened again: each zoom is applied once
        ImagePanel panel = get("picturePanel1");
        JFrame frame = get("frame1");
        // One wheel event: scroll amount 1, wheel rotation 3.
        edt(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3)));
        assertEquals(1.03, panel.getScale(), 1e-9);
        // At scale 1.03 the panel point (412,257) maps to 412 / 1.03 = 400 and 257 / 1.03 = 249.5,
        // stored as 249.
        clickSky(412, 257); // stored in image pixels
        assertEquals(List.of(400, 249), row(get("taula1"), 0).subList(2, 4));
        for (int key : new int[] {KeyEvent.VK_UP, KeyEvent.VK_UP, KeyEvent.VK_DOWN}) {
            edt(() -> frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
        }
        // Each UP multiplies the scale by 1.1 and each DOWN by 0.9.
        assertEquals(1.03 * 1.1 * 1.1 * 0.9, panel.getScale(), 1e-9);
        assertEquals((int) (600 * panel.getScale()), panel.getPreferredSize().width);
    }

    @Test
    void addImagesMergesSkyInGreenAndMountInBlue() throws Exception {
        bothCenters();
        press("menuAddImages");
        assertTrue(((JFrame) get("frame3")).isShowing());
        ImagePanel merged = get("picturePanel3");
        // 500 × 1.6 = 800, so the 500-pixel picture height fills 800 pixels.
        assertEquals(800.0 / 500, merged.getScale(), 1e-9); // the height fits the window
        // At scale 1.6 this point shows image pixel (100,100); the sky's gray 40 appears in green
        // and the mount's 80 in blue.
        assertEquals(new Color(20, 40, 80), pixel("picturePanel3", 160, 160));
        // The merged panel holds copies of both computed centers.
        assertEquals(new Point(300, 250), field(merged, "center"));
        assertEquals(new Point(330, 210), field(merged, "centersec"));
        press("menuAddImages"); // merged again: the wheel zooms once
        edt(() -> merged.dispatchEvent(new MouseWheelEvent(merged, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3)));
        assertEquals(800.0 / 500 * 1.03, merged.getScale(), 1e-9);
    }

    @Test
    void aboutShowsTheProgramText() throws Exception {
        press("menuAbout");
        JDialog about = null;
        for (Window w : Window.getWindows()) {
            // Picks a showing dialog titled About; dialogs disposed by earlier tests are not
            // showing.
            if (w instanceof JDialog && "About".equals(((JDialog) w).getTitle()) && w.isShowing()) {
                about = (JDialog) w;
            }
        }
        // The text pane is taken to be the first component found in the dialog's content pane.
        JTextPane pane = (JTextPane) all(about.getContentPane()).get(0);
        assertTrue(pane.getText().contains("Polar axis alignement"));
        assertTrue(pane.getText().contains("Sæmundsson formula(1986)"));
    }
}
