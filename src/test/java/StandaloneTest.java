/*
 * Exercises the standalone program end to end. Each test gets a fresh window from Harness.start
 * and closes it afterwards. Tests lay pieces at chosen spots, drag them with mouse events, click
 * the toolbar, and then check the board's private state or a rendered image. The exit paths and
 * the bad-data cases run in child JVMs, since they end the process.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The standalone program's jobs, started as main starts it, with the shipped 4x3 block puzzle:
 * piece n lies in row n / 4 and column n % 4, so pieces 0, 1 and 2 are neighbours in the top row.
 */
public class StandaloneTest {
   @Rule public TemporaryFolder tmp = new TemporaryFolder();
   private Harness h;


   @Before public void start() throws Exception {
      h = Harness.start();
   }


   @After public void close() throws Exception {
      h.close();
   }


   /**
    * Idles afterwards so that the work the click queues on the event thread is done before the
    * test reads state.
    */
   private void click(AbstractButton b) throws Exception {
      Harness.onEdt(() -> { b.doClick(); return null; });
      Harness.idle();
   }


   private void assertAllLooseBesideTheOutline() throws Exception {
      assertEquals(0, h.placedCount());
      // The outline spans imageWidth by imageHeight from the board origin; a loose piece's corner
      // must lie at or right of its right edge, or at or below its bottom edge.
      int right = h.boardInt("originX") + h.puzzle.imageWidth, below = h.boardInt("originY") + h.puzzle.imageHeight;
      for (int i = 0; i < 12; i++) {
         assertEquals(0, h.placedFlags()[i]);
         assertTrue("piece " + i, h.puzzle.originalX[i] >= right || h.puzzle.originalY[i] >= below);
      }
   }


   /** Lays pieces 0 and 1 apart, then drops 1 just 80 px right of 0, as in the picture. */
   private void joinPiecesZeroAndOne() throws Exception {
      h.lay(0, 100, 140);
      h.lay(1, 230, 140);
      // Pieces 0 and 1 are top-row neighbours, so 180 = 100 + 80 puts 1 exactly one 80 px piece
      // right of 0 at the same height.
      h.drag(1, 180, 140);
   }


   @Test public void startOpensTheTitledWindowWithToolbarAndScatteredPieces() throws Exception {
      ResourceBundle data = ResourceBundle.getBundle("JiXiiData/JiXiiData");
      assertEquals(data.getString("title"), h.frame.getTitle());
      ControlPanel toolbar = h.frame.controlPanel;
      List<Component> controls = Arrays.asList(toolbar.getComponents());
      // The toolbar order is ghost, auto, the scatter button, then the sound toggle; the scatter
      // test finds the button at index 2.
      assertEquals(Arrays.asList(toolbar.ghostBox, toolbar.autoBox, controls.get(2), h.puzzle.soundToggle), controls);
      assertEquals(data.getString("optHint"), toolbar.ghostBox.getText());
      assertEquals(data.getString("optAuto"), toolbar.autoBox.getText());
      assertEquals(data.getString("btnNew"), ((JButton) controls.get(2)).getText());
      assertTrue(h.board.isShowing());
      assertEquals(12, h.boardInt("pieceCount"));
      assertAllLooseBesideTheOutline();
   }


   @Test public void aDraggedPieceFollowsTheMouseAndSnapsIntoItsSlot() throws Exception {
      Harness.CountingClip snap = new Harness.CountingClip();
      h.puzzle.snapSound = snap;
      h.lay(5, 150, 150);
      // Far from its slot the piece only moves: its corner ends where it was dropped and nothing
      // is placed.
      h.drag(5, 250, 200);
      assertEquals(250, h.puzzle.originalX[5]);
      assertEquals(200, h.puzzle.originalY[5]);
      assertEquals(0, h.placedCount());

      // 3 px right and 2 px up of the slot is close enough, so the piece snaps to the exact slot
      // corner and the snap clip plays once.
      h.drag(5, h.slotX(5) + 3, h.slotY(5) - 2);
      assertEquals(h.slotX(5), h.puzzle.originalX[5]);
      assertEquals(h.slotY(5), h.puzzle.originalY[5]);
      assertEquals(1, h.placedFlags()[5]);
      assertEquals(1, h.placedCount());
      assertEquals(1, snap.plays);
   }


   @Test public void neighboursDroppedSideBySideJoinThenDragAndSnapAsOne() throws Exception {
      Harness.CountingClip stick = new Harness.CountingClip();
      h.puzzle.stickSound = stick;
      joinPiecesZeroAndOne();
      assertEquals(1, stick.plays);

      // Moving 0 by (+10, +10) moves its joined partner by the same amount, from (180, 140) to
      // (190, 150).
      h.drag(0, 110, 150);
      assertEquals(190, h.puzzle.originalX[1]);
      assertEquals(150, h.puzzle.originalY[1]);

      // Dropping one member on its slot places the whole group, so both pieces count and 1 lands
      // on its own slot.
      h.drag(0, h.slotX(0), h.slotY(0));
      assertEquals(2, h.placedCount());
      assertEquals(h.slotX(1), h.puzzle.originalX[1]);
   }


   @Test public void scatterMakesEveryPieceLooseAgainAndDropsTheGroups() throws Exception {
      h.snap(5);
      joinPiecesZeroAndOne();
      // Only the joined pair forms a group; the snapped piece 5 adds none.
      assertEquals(1, ((Hashtable) Harness.get(h.board, "groups")).size());

      JButton scatter = (JButton) h.frame.controlPanel.getComponent(2);
      click(scatter);
      assertTrue(((Hashtable) Harness.get(h.board, "groups")).isEmpty());
      assertAllLooseBesideTheOutline();
   }


   @Test public void ghostShowsAFaintPictureInsideTheOutlineUntilUnticked() throws Exception {
      // A point 40 px inside the outline's corner, sampled before ticking the ghost option, while
      // it is ticked and after it is unticked.
      int x = h.boardInt("originX") + 40, y = h.boardInt("originY") + 40;
      int plain = Harness.render(h.board).getRGB(x, y);

      click(h.frame.controlPanel.ghostBox);
      int ghost = Harness.render(h.board).getRGB(x, y);
      assertNotEquals(plain, ghost);

      click(h.frame.controlPanel.ghostBox);
      assertEquals(plain, Harness.render(h.board).getRGB(x, y));
   }


   @Test public void autoMovesPiecesHomeAndUnticksItselfWhenDone() throws Exception {
      // Each piece lies 12 to 23 px right and 9 px below its slot, beyond the 5 px snap tolerance,
      // so none starts placed.
      for (int i = 0; i < 12; i++) h.lay(i, h.slotX(i) + 12 + i, h.slotY(i) + 9);
      JCheckBox auto = h.frame.controlPanel.autoBox;

      // Ticking and then unticking must clear the timer, and the positions must then stay frozen
      // across a 200 ms wait.
      click(auto);
      click(auto);
      assertNull(Harness.get(h.board, "timer"));
      Thread.sleep(100);
      int[] stopped = h.puzzle.originalX.clone();
      Thread.sleep(200);
      assertTrue(Arrays.equals(stopped, h.puzzle.originalX));

      click(auto);
      // Polls for up to 30 s until Auto has unticked itself and all twelve pieces are placed.
      long end = System.currentTimeMillis() + 30000;
      while ((auto.isSelected() || h.placedCount() < 12) && System.currentTimeMillis() < end) Thread.sleep(50);
      assertEquals(12, h.placedCount());
      assertFalse(auto.isSelected());
      assertNull(Harness.get(h.board, "timer"));
   }


   @Test public void soundToggleSwitchesItsIconAndTheClips() throws Exception {
      Harness.CountingClip snap = new Harness.CountingClip();
      h.puzzle.snapSound = snap;

      // The first click turns sound off: the icon swaps and a snap no longer plays the clip; the
      // second click restores both.
      click(h.puzzle.soundToggle);
      assertSame(h.puzzle.soundOffIcon, h.puzzle.soundToggle.getIcon());
      h.snap(5);
      assertEquals(0, snap.plays);

      click(h.puzzle.soundToggle);
      assertSame(h.puzzle.soundOnIcon, h.puzzle.soundToggle.getIcon());
      h.snap(6);
      assertEquals(1, snap.plays);
   }


   @Test public void withEveryPiecePlacedTheWholePictureShowsAndTheCounterTurnsBlue() throws Exception {
      for (int i = 0; i < 12; i++) h.snap(i);
      assertEquals(12, h.placedCount());

      BufferedImage shown = Harness.render(h.board);
      int ox = h.boardInt("originX"), oy = h.boardInt("originY");
      for (int[] p : new int[][] {{5, 5}, {79, 80}, {160, 120}, {315, 235}}) {
         assertEquals(h.puzzle.sourceImage.getRGB(p[0], p[1]), shown.getRGB(ox + p[0], oy + p[1]));
      }
      boolean blue = false;
      // Scans a 40 by 14 px strip from 20 to 7 px above the outline's left end for opaque pure
      // blue, where the counter is drawn.
      for (int x = ox; x < ox + 40; x++) {
         for (int y = oy - 20; y < oy - 6; y++) blue |= shown.getRGB(x, y) == 0xFF0000FF;
      }
      assertTrue("counter in blue", blue);
   }


   @Test public void afterAResizeLooseGroupsAreMovedBackInsideTheBoard() throws Exception {
      joinPiecesZeroAndOne();
      h.lay(0, 600, 100);
      h.lay(1, 680, 100);

      // Shrinking the frame by 20 px forces the relayout that must pull back the pair laid at x
      // 600 and 680.
      Harness.onEdt(() -> { h.frame.setSize(h.frame.getWidth() - 20, h.frame.getHeight()); h.frame.validate(); return null; });
      Harness.idle();
      // Piece 0 ends 48 px short of the board's right edge, piece 1 keeps its 80 px offset, and y
      // stays 100.
      int right = h.board.getWidth() - 48;
      assertEquals(right, h.puzzle.originalX[0]);
      assertEquals(right + 80, h.puzzle.originalX[1]);
      assertEquals(100, h.puzzle.originalY[1]);
   }


   @Test public void aboutFromTheMenuShowsPictureTitleVersionCreditAndIconLine() throws Exception {
      JMenu menu = h.frame.getJMenuBar().getMenu(0);
      assertEquals("JiXiiPuzzle", menu.getText());
      JMenuItem about = (JMenuItem) menu.getMenuComponent(0);
      assertEquals("About JiXiiPuzzle", about.getText());
      click(about);

      assertTrue(h.frame.aboutFrame.isVisible());
      List<String> texts = new ArrayList<>();
      JLabel iconLine = null, picture = null;
      for (Component c : Harness.all(h.frame.aboutFrame.getContentPane())) {
         if (!(c instanceof JLabel)) continue;
         JLabel l = (JLabel) c;
         texts.add(l.getText());
         // The icon line is found by its text, and the picture is a label with no text.
         if (h.puzzle.appInfoLines[1].equals(l.getText())) iconLine = l;
         if (l.getText() == null) picture = l;
      }
      assertTrue(texts.containsAll(Arrays.asList(h.puzzle.title, h.puzzle.appInfoLines[0],
                                                 "Image \u00a9" + h.puzzle.credit)));
      assertEquals(16, iconLine.getIcon().getIconWidth());
      assertEquals(64, picture.getIcon().getIconHeight());
   }


   @Test public void exitAndTheCloseBoxEndTheProgramWithStatusZero() throws Exception {
      // Both exits end the JVM, so ExitProbe runs them in a child; status 0 shows the program
      // ended itself before the probe's fallback exit with 3.
      assertEquals("0", Harness.runChild(null, "ExitProbe", "menu")[0]);
      assertEquals("0", Harness.runChild(null, "ExitProbe", "close")[0]);
   }


   @Test public void badDataStopsTheStartWithStatusOne() throws Exception {
      // Reads as ISO-8859-1, the encoding of properties files, so the edited copy is written back
      // byte for byte.
      String shipped = new String(getClass().getResourceAsStream("/JiXiiData/JiXiiData.properties").readAllBytes(),
                                  StandardCharsets.ISO_8859_1);
      // Each case pairs edited data with text the child's output must contain; the last uses the
      // empty string, which every output contains, so only its status 1 is checked.
      String[][] cases = {
         {shipped.replaceFirst("idt=\\d+", "idt=12345"), "Error in loading image."},
         {shipped.replaceFirst("title=.*", ""), "MissingResourceException"},
         {shipped.replaceFirst("pnr=12:4:3", "pnr=12:4:4"), "NullPointerException"},   // no mask 0401
         {shipped.replaceFirst("pnr=12:4:3", "pnr=0:4:3"), ""},
      };
      for (String[] c : cases) {
         File dir = tmp.newFolder();
         new File(dir, "JiXiiData").mkdir();
         Files.write(new File(dir, "JiXiiData/JiXiiData.properties").toPath(), c[0].getBytes(StandardCharsets.ISO_8859_1));
         // The folder comes first on the child's classpath, so its JiXiiData.properties shadows
         // the shipped one while the masks and images are still found in the shipped folder.
         String[] run = Harness.runChild(dir.getPath(), "JiXiiPuzzle");
         // The output is the failure message, so a wrong status shows what the child printed.
         assertEquals(run[1], "1", run[0]);
         assertTrue(run[1], run[1].contains(c[1]));
      }
   }


   @Test public void snapToleranceIsFivePixelsOnEachAxis() throws Exception {
      int x = h.slotX(5), y = h.slotY(5);
      h.lay(5, 150, 150);
      // 6 px off on either axis alone leaves the piece loose; 5 px off on both axes at once still
      // snaps.
      h.drag(5, x + 6, y);
      assertEquals(0, h.placedCount());
      h.drag(5, x, y + 6);
      assertEquals(0, h.placedCount());
      h.drag(5, x - 5, y + 5);
      assertEquals(1, h.placedCount());
   }


   @Test public void joiningAPieceOfAnotherGroupMergesBothGroupsIntoOne() throws Exception {
      h.lay(1, 150, 150);
      h.lay(2, 250, 150);
      // 2 drops 80 px right of 1, then 0 drops at 70, 80 px left of 1, so 0 joins the existing
      // pair.
      h.drag(2, 230, 150);
      h.lay(0, 40, 150);
      h.drag(0, 70, 150);

      Hashtable groups = (Hashtable) Harness.get(h.board, "groups");
      assertEquals(1, groups.size());
      assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2)), groups.values().iterator().next());

      // Dragging 2 by (+30, +30) moves every member: 0 from 70 to 100, 1 from 150 to 180, and y
      // from 150 to 180.
      h.drag(2, 260, 180);
      assertEquals(100, h.puzzle.originalX[0]);
      assertEquals(180, h.puzzle.originalX[1]);
      assertEquals(180, h.puzzle.originalY[0]);
   }
}
