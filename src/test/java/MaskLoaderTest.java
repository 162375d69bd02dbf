/*
 * Calls loadTiles directly on a JiXiiPuzzle made by a separate class loader, so the masks it reads
 * come from the test's own folder. The keys of the returned table show which mask names each type
 * asks for. The disc case also checks the extra image it builds.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import com.apple.eawt.ApplicationEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three mask loaders, each run on a folder of 40x40 disc masks made here, through a class
 * loader that sees the program's classes and that folder's JiXiiData/ instead of the shipped one.
 */
public class MaskLoaderTest {
   @Rule public TemporaryFolder tmp = new TemporaryFolder();


   private Hashtable load(String type, String... masks) throws Exception {
      File dir = tmp.newFolder();
      new File(dir, "JiXiiData").mkdir();
      BufferedImage disc = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = disc.createGraphics();
      g.setColor(Color.black);
      g.fillOval(0, 0, 40, 40);
      g.dispose();
      for (String m : masks) ImageIO.write(disc, "png", new File(dir, "JiXiiData/" + m + ".png"));
      // Copies only the .class files that sit directly in the program's class folder, so the
      // copies and the new JiXiiData share the loader's root.
      File classes = new File(JiXiiPuzzle.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      for (File c : classes.listFiles((d, n) -> n.endsWith(".class"))) Files.copy(c.toPath(), new File(dir, c.getName()).toPath());

      URL eawt = ApplicationEvent.class.getProtectionDomain().getCodeSource().getLocation();
      // With the platform loader as parent, the test classpath and its shipped JiXiiData are out
      // of reach; the eawt location is added because the program's classes use com.apple.eawt.
      URLClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL(), eawt}, ClassLoader.getPlatformClassLoader());
      Object puzzle = loader.loadClass("JiXiiPuzzle").getDeclaredConstructor().newInstance();
      // One row of ten 40 px cells, matching the size of the disc masks.
      Harness.set(puzzle, "rowCount", 1);
      Harness.set(puzzle, "columnCount", 10);
      Harness.set(puzzle, "pieceWidth", 40f);
      Harness.set(puzzle, "pieceHeight", 40f);
      return (Hashtable) Harness.call(puzzle, "loadTiles", type);
   }


   @Test public void classicLoadsTheFourteenNamedMasks() throws Exception {
      // Fourteen pA names; pA32 and pA33 are not among them.
      String[] names = {"pA11", "pA12", "pA13", "pA14", "pA21", "pA22", "pA23", "pA24", "pA31", "pA34",
                        "pA41", "pA42", "pA43", "pA44"};
      Hashtable table = load("classic", names);
      assertEquals(new TreeSet<>(Arrays.asList(names)), new TreeSet<>(table.keySet()));
   }


   @Test public void gridTypesLoadOneMaskPerCellNamedByTwoDigitRowAndColumn() throws Exception {
      // Row 1 and columns 1 to 10 give 0101 to 0110: the row, then the column, in two digits each.
      String[] names = {"0101", "0102", "0103", "0104", "0105", "0106", "0107", "0108", "0109", "0110"};
      for (String type : new String[] {"classicV", "classic+", "block"}) {
         assertEquals(type, new TreeSet<>(Arrays.asList(names)), new TreeSet<>(load(type, names).keySet()));
      }
   }


   @Test public void otherTypesLoadP1AndDiscAddsTheOverlayBetweenItsQuarters() throws Exception {
      assertEquals(new TreeSet<>(Arrays.asList("p1")), new TreeSet<>(load("polygon", "p1").keySet()));

      Hashtable disc = load("disc", "p1");
      assertEquals(new TreeSet<>(Arrays.asList("p1", "p2")), new TreeSet<>(disc.keySet()));
      BufferedImage overlay = (BufferedImage) disc.get("p2");
      assertEquals(40, overlay.getWidth());
      // The overlay is 40 px wide like the mask, opaque grey 0x7F7F7F at its centre and fully
      // transparent at (1, 1) near its corner.
      assertEquals(0xFF7F7F7F, overlay.getRGB(20, 20));
      assertEquals(0, overlay.getRGB(1, 1) >>> 24);
   }
}
