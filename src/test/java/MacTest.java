/*
 * Runs the Mac-only paths on any system: About and Quit go through MacAppListener, and the board
 * paints with isMacOs forced on, first with pieces loose and then complete.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Mac paths as far as they run elsewhere: the application menu's About and Quit through
 * MacAppListener, and the board's direct painting on an instance whose isMacOs is set.
 */
public class MacTest {
   private Harness h;


   @Before public void start() throws Exception {
      h = Harness.start();
   }


   @After public void close() throws Exception {
      h.close();
   }


   @Test public void applicationMenuAboutShowsTheAboutWindowAndQuitEndsWithStatusZero() throws Exception {
      Harness.onEdt(() -> { new MacAppListener(h.frame).handleAbout(Harness.macEvent(h.frame)); return null; });
      assertTrue(h.frame.aboutFrame.isVisible());
      // Quit ends the JVM, so it runs in a child through ExitProbe; status 0 means the program
      // ended itself before the probe's fallback exit with 3.
      assertEquals("0", Harness.runChild(null, "ExitProbe", "mac")[0]);
   }


   @Test public void directPaintingDrawsPiecesThenThePictureAndPlaysTheEndClip() throws Exception {
      Harness.CountingClip end = new Harness.CountingClip();
      h.puzzle.endSound = end;
      h.puzzle.isMacOs = true;
      h.lay(0, 150, 150);
      BufferedImage shown = Harness.render(h.board);
      // Piece 0, laid at (150, 150), shows source pixel (40, 40) 48 px into its tile, and with
      // pieces still loose no end clip plays.
      assertEquals(h.puzzle.sourceImage.getRGB(40, 40), shown.getRGB(198, 198));
      assertEquals(0, end.plays);

      for (int i = 0; i < 12; i++) h.snap(i);
      shown = Harness.render(h.board);
      assertEquals(h.puzzle.sourceImage.getRGB(200, 100),
                   shown.getRGB(h.boardInt("originX") + 200, h.boardInt("originY") + 100));
      assertTrue(end.plays > 0);
   }
}
