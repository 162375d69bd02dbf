/*
 * Checks canConnect for each picture type on a two-piece puzzle built by hand, so each case rests
 * on the sizes set here and not on shipped data. Each test gives piece 1's slot offset, its row
 * and column, and the (dx, dy) it lies from piece 0. It then expects a join at the matching offset
 * but not at the mirrored offset or a few pixels past it.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

/**
 * canConnect for each picture type. Piece 0 is at row 2, column 2 and lies at (200, 200); piece 1
 * is moved by (dx, dy) from it. Both tiles are 96 px wide, pieces 80 px with 20 px padding.
 */
public class ConnectRuleTest {
   private boolean connects(String type, int slotX, int slotY, int row, int column, int dx, int dy) throws Exception {
      JiXiiPuzzle p = new JiXiiPuzzle();
      p.pictureType = type;
      p.pieceCount = 2;
      p.backgroundColor = p.defaultBackground = Color.white;
      p.pieceWidth = p.pieceHeight = 80;
      p.paddingX = p.paddingY = 20;
      p.tileWidth = p.tileHeight = new int[] {96, 96};
      p.tileX = new int[] {0, slotX};
      p.tileY = new int[] {0, slotY};
      p.originalX = new int[] {200, 200 + dx};
      p.originalY = new int[] {200, 200 + dy};
      // 248 is 200 plus half of the 96 px tile, and piece 1's point moves by the same (dx, dy) as
      // its corner.
      return (Boolean) Harness.call(new PuzzlePanel(p), "canConnect", 0, 2, 2, 248, 248,
                                    1, row, column, 248 + dx, 248 + dy);
   }


   @Test public void classicTypesMatchTheOverlapOfTheSlotsOnTheRightSide() throws Exception {
      for (String type : new String[] {"classic", "classicV", "classic+"}) {
         // A slot 80 px right and a drop 80 px right match; the mirrored drop and a drop 10 px too
         // far do not.
         assertTrue(type, connects(type, 80, 0, 2, 3, 80, 0));
         assertFalse(type, connects(type, 80, 0, 2, 3, -80, 0));
         assertFalse(type, connects(type, 80, 0, 2, 3, 90, 0));
      }
   }


   @Test public void blockNeedsOnePieceApartInLineAndOverlappingSlots() throws Exception {
      assertTrue(connects("block", 80, 0, 2, 3, 80, 0));
      assertTrue(connects("block", 0, 80, 3, 2, 0, 80));
      assertFalse(connects("block", 80, 0, 2, 3, -80, 0));
      assertFalse(connects("block", 80, 0, 2, 3, 86, 0));
      assertFalse(connects("block", 80, 0, 2, 4, 80, 0));
      assertFalse(connects("block", 80, 0, 3, 3, 80, 0));
   }


   @Test public void crossNeighboursArePieceLessPaddingApart() throws Exception {
      // 60 is the 80 px piece less its 20 px padding; both slots sit at (0, 0) here, so only the
      // drop offset decides.
      assertTrue(connects("cross", 0, 0, 2, 3, 60, 0));
      assertFalse(connects("cross", 0, 0, 2, 3, -60, 0));
      assertFalse(connects("cross", 0, 0, 2, 3, 66, 0));
   }


   @Test public void discNeighboursAreHalfAPieceApartOnBothAxes() throws Exception {
      // 40 is half of the 80 px piece on each axis, with piece 1 one row down.
      assertTrue(connects("disc", 0, 0, 3, 2, 40, 40));
      assertFalse(connects("disc", 0, 0, 3, 2, -40, 40));
      assertFalse(connects("disc", 0, 0, 3, 2, 40, 46));
   }


   @Test public void polygonNeighboursSitAPieceAboveOrThreeQuartersAside() throws Exception {
      assertTrue(connects("polygon", 0, 0, 3, 2, 0, 80));
      assertFalse(connects("polygon", 0, 0, 3, 2, 0, -80));
      assertFalse(connects("polygon", 0, 0, 3, 2, 0, 86));
      // The next column joins 60 px right, three quarters of a piece, and 40 px up, but not 40 px
      // down.
      assertTrue(connects("polygon", 0, 0, 2, 3, 60, -40));
      assertFalse(connects("polygon", 0, 0, 2, 3, 60, 40));
   }
}
