import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/**
 * The applet in a host frame, set up as a host does it: background and size first, then init and
 * start.
 */
public class AppletTest {
   @Test public void initAndStartBuildBoardAndToolbarInsideTheApplet() throws Exception {
      Frame host = new Frame();
      JiXiiPuzzle applet = new JiXiiPuzzle();
      host.setBackground(Color.white);
      host.add(applet);
      applet.setSize(480, 330);
      applet.init();
      applet.start();
      host.pack();
      host.setVisible(true);
      Harness.idle();
      try {
         PuzzlePanel board = (PuzzlePanel) Harness.get(applet, "board");
         ControlPanel toolBar = (ControlPanel) Harness.get(applet, "toolBar");
         assertEquals(Arrays.asList(board, toolBar), Arrays.asList(applet.getComponents()));
         assertEquals(Color.white, board.getPuzzleBackground());
         assertEquals("Image \u00a9" + applet.credit + "\n" + applet.appInfoLines[1], applet.getAppletInfo());

         Harness h = new Harness(null, applet, board);
         assertEquals(12, h.boardInt("pieceCount"));
         assertEquals(0, h.placedCount());
         h.snap(5);
         assertEquals(1, h.placedCount());

         BufferedImage shown = Harness.render(applet);
         assertEquals(applet.sourceImage.getRGB(120, 120), shown.getRGB(h.slotX(5) + 48, h.slotY(5) + 48));

         // A host calls stop when the page is left and start on return: the applet only pauses.
         applet.stop();
         applet.start();
         h.snap(6);
         assertEquals(2, h.placedCount());
         assertEquals(4, toolBar.getComponentCount());
         assertTrue(applet.isShowing());

         // destroy releases for good, Auto's timer included.
         Harness.onEdt(() -> { toolBar.autoBox.setSelected(true); applet.destroy(); return null; });
         assertNull(Harness.get(board, "timer"));
      } finally {
         host.dispose();
      }
   }
}
