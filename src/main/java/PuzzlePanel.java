import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TreeSet;

import javax.swing.JCheckBox;

final class PuzzlePanel extends Panel implements ComponentListener, MouseListener, MouseMotionListener {
    /**
     * originY of -1 means the origin has not been computed yet.
     */
    private int originX = 20, originY = -1, pieceCount, placedCount = 0; // Puzzle geometry and completion counts.
    private JiXiiPuzzle puzzle = null; // Parent frame and image/piece data.
    private ControlPanel toolbar = null; // Toolbar panel below the puzzle surface.
    private float snapTolerance = 5; // Snap distance threshold in pixels.
    private int dragX = 0, dragY = 0; // Current drag position in panel coordinates.
    private int grabOffsetX = 0, grabOffsetY = 0; // Cursor offset from piece origin when dragging starts.
    private int[] drawOrder; // Current z-order by piece index.
    /**
     * placedCount must equal the number of entries set to 1. trySnap and scramble keep the two in
     * step.
     */
    private int[] placedFlags; // 0 = loose, 1 = placed.
    private int selected = -1; // Index of the currently selected or dragged piece.
    /**
     * mergeGroup removes each absorbed entry, so a piece belongs to at most one set.
     */
    private Hashtable groups = new Hashtable(); // Maps pseudo-id -> TreeSet<Integer> of joined piece indices.
    private boolean dragging = false; // True while a drag gesture is active.
    private boolean ghostEnabled = false; // User-toggled ghost mode.
    private boolean endPlayed = false; // Set once the solved board has painted; scramble clears it.
    private Timer timer = null; // Driver for auto-solve stepping.
    private Dimension preferredSize;
    private Color borderColor = null; // Custom board border (used for default background).
    private BufferedImage outlineImage = null;
    private BufferedImage backBuffer = null;
    private BufferedImage staticLayer = null;
    private AlphaComposite ghostComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f), bgComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);

    PuzzlePanel(JiXiiPuzzle ref) {
        // 40 px are kept for the toolbar, which attachToolbar sizes to the same height.
        int panelWidth = ref.getSize().width, panelHeight = ref.getSize().height - 40; // Desired panel bounds.
        puzzle = ref;

        // The board widens to fit the image when the frame is too narrow. Example: a 500 px panel
        // with a 600 px image gives 20+600+150 = 770.
        preferredSize = new Dimension(
                (panelWidth < puzzle.imageWidth) ? originX + puzzle.imageWidth + 150 : panelWidth,
                (panelHeight < puzzle.imageHeight) ? puzzle.imageHeight + 50 : panelHeight
            );
        pieceCount = puzzle.pieceCount;
        // All pieces start placed, so the finished picture shows until scramble scatters them.
        placedFlags = new int[pieceCount];
        drawOrder = new int[pieceCount];
        for (int i = 0; i < pieceCount; i++) {
            drawOrder[i] = i;
            placedFlags[i] = 1;
        }
        if (puzzle.backgroundColor.equals(puzzle.defaultBackground))
            borderColor = new Color(50, 50, 50, 127);

        addMouseListener(this);
        addMouseMotionListener(this);
        addComponentListener(this);
    }

    /**
     * The toolbar matches the board's preferred width.
     */
    public final void attachToolbar(ControlPanel tb) {
        toolbar = tb;
        toolbar.setSize((int) preferredSize.getWidth(), 40);
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
        validate();
    }

    /**
     * Painting directly skips the default background clear. paint covers the whole area itself,
     * and clearing first would cause flicker.
     */
    public final void update(Graphics g) {
        paint(g);
    }

    /**
     * groups is left null afterwards, so nothing that reads groups may run after this call.
     */
    public final void clearGroups() {
        if (groups != null) {
            groups.clear();
            groups = null;
        }
    }

    private BufferedImage createOutlineImage() {
        Toolkit t = Toolkit.getDefaultToolkit(); // Shared AWT toolkit.
        // The canvas is 9 px larger: a 4 px border on each side plus one pixel for the rounded
        // stroke. A 300 px wide image gives a 309 px canvas.
        BufferedImage baseImg = new BufferedImage(puzzle.imageWidth + 9, puzzle.imageHeight + 9, BufferedImage.TYPE_INT_ARGB_PRE), overlayImg = null; // Composite canvas and intermediate overlay.
        Graphics2D baseGC = baseImg.createGraphics(), overlayGC = null; // Paint surfaces.
        AlphaComposite ac50 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.50f); // Half-transparent composite for the border.
        Composite tmpComposite = null; // Saved composite for temporary overlays.

        baseGC.setColor(puzzle.borderColor);
        baseGC.fillRoundRect(0, 0, puzzle.imageWidth + 8, puzzle.imageHeight + 8, 15, 15);
        baseGC.setColor(puzzle.borderColor.darker());
        baseGC.setComposite(ac50);
        baseGC.drawRoundRect(0, 0, puzzle.imageWidth + 8, puzzle.imageHeight + 8, 15, 15);

        MediaTracker mt = new MediaTracker(this); // Ensures the outline asset is fully loaded.
        URL outlineURL = getClass().getResource("JiXiiData/outline.png");
        Image outlineImg = null; // Preloaded outline graphic.

        try {
            if (outlineURL != null) {
                outlineImg = t.getImage(outlineURL);
                mt.addImage(outlineImg, 0);
                // This blocks until the outline image is loaded. On an exception null is returned,
                // and because outlineImage stays null the next rebuild tries again.
                mt.waitForID(0);
            }
        }
        catch (Exception e) {
            return null;
        }

        // Draw the outline image, or build one from the puzzle pieces.
        if (outlineImg != null) // Use outline if there is one.
            baseGC.drawImage(outlineImg, 4, 4, null);
        else { // Otherwise, draw the source image with the piece areas cut out.
            tmpComposite = baseGC.getComposite();
            overlayImg = new BufferedImage(puzzle.imageWidth, puzzle.imageHeight, BufferedImage.TYPE_INT_ARGB_PRE);
            overlayGC = overlayImg.createGraphics();
            baseGC.setComposite(tmpComposite);
            overlayGC.drawImage(puzzle.sourceImage, 0, 0, null);

            // Cut each piece's area, slightly inset, out of the image.
            overlayGC.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT, 1.0f));
            for (int i = 0; i < pieceCount; i++)
                overlayGC.drawImage(puzzle.tileImages[i], puzzle.tileX[i] + 1, puzzle.tileY[i] + 1, puzzle.tileWidth[i] - 2, puzzle.tileHeight[i] - 2, null);
            overlayGC.dispose();

            baseGC.drawImage(overlayImg, 4, 4, null);
        }
        // This stroke still uses the darker border colour and the 50% composite set above.
        baseGC.drawRect(4, 4, puzzle.imageWidth, puzzle.imageHeight);
        baseGC.dispose();
        return baseImg;
    }

    // Return visible size of puzzle play area. Falls back to the preferred size, then to a minimum,
    // when the panel is smaller than the puzzle image.
    private Dimension getVisibleSize() {
        int w = getWidth(), h = getHeight();  // Panel dimensions.

        // Before layout the panel can be smaller than the image or even 0 by 0. The preferred size
        // is used in that case, and 600x400 as a last resort.
        if (w < puzzle.imageWidth || h < puzzle.imageHeight) {
            Dimension d = getPreferredSize();
            if (w < puzzle.imageWidth) w = (int) d.getWidth();
            if (h < puzzle.imageHeight) h = (int) d.getHeight();
            if (w < puzzle.imageWidth) w = 600;
            if (h < puzzle.imageHeight) h = 400;
        }
        return new Dimension(w, h);
    }

    // Compute origin as the top-left corner of the puzzle image. If there is less room horizontally than
    // vertically, the puzzle is pinned near the top and centered horizontally; otherwise it is centered vertically.
    private void computeOrigin() {
        Dimension d = getVisibleSize(); // Current size.
        int w = (int) d.getWidth(), h = (int) d.getHeight();  // Panel dimensions.

        // Example: a 700x700 area with a 500x400 image gives 200 < 300, so originY is 25 and
        // originX is 100. The other branch leaves originX as it was, initially 20.
        if (w - puzzle.imageWidth < h - puzzle.imageHeight && 25 < h - puzzle.imageHeight) {
            originY = 25;
            originX = (w - puzzle.imageWidth) / 2;
        }
        else {
            originY = (h - puzzle.imageHeight) / 2;
            if (originY < 25) originY = 25;
        }
    }

    public final void paint(Graphics g) {
        // If the origin was not computed yet, compute it now.
        if (originY < 0) computeOrigin();

        // This path paints straight to g on every frame. The other path composes cached layers in
        // an off-screen image.
        if (puzzle.isMacOs) {
            Graphics2D g2 = (Graphics2D) g;
            int w = getSize().width, h = getSize().height;  // Panel dimensions.
            Font statusFont = null;  // We'll pick a bold font when the puzzle is complete.

            // Paint the background.
            g2.setColor(puzzle.backgroundColor);
            g2.fillRect(0, 0, w, h);
            if (borderColor != null) {
                g2.setColor(borderColor);
                g2.draw(new Rectangle(1, 1, w - 2, h - 2));
            }

            // The outline is built once, and only after the puzzle reports ready.
            if (outlineImage == null && puzzle.ready) outlineImage = createOutlineImage();
            g2.drawImage(outlineImage, originX - 4, originY - 4, this);

            if (placedCount == pieceCount) // Solved? Draw the whole image.
                g2.drawImage(puzzle.sourceImage, originX, originY, this);
            else {
                Composite saved = g2.getComposite();   // Track existing composite (e.g., ghost alpha).
                int drawCount = 0;              // Number of sprites currently in drawOrder.

                if (ghostEnabled) { // Reference image mode: ghost the target picture.
                    g2.setComposite(ghostComposite);
                    g2.drawImage(puzzle.sourceImage, originX, originY, this);
                    g2.setComposite(saved);
                }
                // drawOrder is rebuilt on every paint in this order: placed pieces, then loose
                // pieces, then the selected group last. Because of this, the dragged group ends up
                // on top of the z-order and stays there after release, and mousePressed, which
                // scans from the end, hits the topmost piece.
                int[] list = new int[pieceCount];   // Working z-order if we resort this frame.
                TreeSet group = null;           // Active drag-group (if any).

                // Placed pieces are drawn without shadow at their tile position plus the origin.
                // Loose pieces are drawn with shadow at originalX and originalY, which are panel
                // coordinates.
                if (placedCount > 0) {   // Draw all placed pieces first (they should be at the bottom).
                    for (int i = 0; i < pieceCount; i++) {
                        int j = drawOrder[i];

                        if (placedFlags[j] == 1) {
                            g2.drawImage(puzzle.tileImages[j], puzzle.tileX[j] + originX, puzzle.tileY[j] + originY, this);
                            list[drawCount] = j;
                            drawCount++;
                        }
                    }
                }
                if (selected > -1) {
                    String k = groupKeyOf(selected);  // Pseudo-id for selected's group.

                    if (k != null) group = (TreeSet) groups.get(k);
                    if (group == null) {
                        group = new TreeSet();
                        group.add(new Integer(selected));
                    }
                }

                // Draw each loose piece, leaving out the selected group.
                for (int i = 0; i < pieceCount; i++) {  // Render loose tiles (skip anything grouped).
                    int j = drawOrder[i];

                    if (placedFlags[j] == 0) {
                        boolean skip = group != null && group.contains(new Integer(j));     // Already drawn as part of dragged group.

                        if (!skip) {
                            int x = puzzle.originalX[j], y = puzzle.originalY[j];              // Screen coordinates for this piece.

                            g2.drawImage(puzzle.tileShadowImages[j], x, y, this);
                            list[drawCount] = j;
                            drawCount++;
                        }
                    }
                }

                if (group != null) { // Finally draw the selected group on top (if any).
                    for (Iterator iterator = group.iterator(); iterator.hasNext(); ) {
                        Integer num = (Integer) iterator.next(); // Piece index inside the group.
                        int j = num.intValue();
                        int x = puzzle.originalX[j], y = puzzle.originalY[j];              // Draw offset for this piece.

                        g2.drawImage(puzzle.tileShadowImages[j], x, y, this);
                        list[drawCount] = j;
                        drawCount++;
                    }
                }
                drawOrder = list;
            }
            // Display status: number of pieces placed versus total number of pieces.
            String s = new StringBuffer().append(placedCount).append(" / ").append(pieceCount).toString(); // Status line content.
            if (placedCount == pieceCount) {
                statusFont = new Font("Lucida Grande", Font.BOLD, 11);
                if (puzzle.outlineColor == null)
                    g2.setColor(Color.blue);
                else
                    g2.setColor(puzzle.outlineColor);

                // Play completion sound once per solve, if enabled.
                if (puzzle.soundOn && puzzle.endSound != null && !endPlayed) puzzle.endSound.play();
                endPlayed = true;
            }
            else {
                statusFont = new Font("Lucida Grande", Font.PLAIN, 10);
                if (puzzle.outlineColor == null)
                    g2.setColor(Color.black);
                else
                    g2.setColor(puzzle.outlineColor);
            }
            g2.setFont(statusFont);
            g2.drawString(s, originX, originY - 8);
            return;
        }

        int w = getSize().width, h = getSize().height;  // Panel dimensions.
        // The off-screen image is sized to the current panel on each paint and drawn to g in one
        // step.
        BufferedImage offImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D offGC = offImg.createGraphics();

        // backBuffer holds the background, border, outline and ghost image. setGhost and
        // componentResized clear it to force a rebuild.
        if (backBuffer == null) {
            BufferedImage bufferImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D bufferGC = bufferImage.createGraphics();
            bufferGC.setColor(puzzle.backgroundColor);
            bufferGC.fillRect(0, 0, w, h);
            if (borderColor != null) {
                bufferGC.setColor(borderColor);
                bufferGC.draw(new Rectangle(1, 1, w - 2, h - 2));
            }
            if (outlineImage == null && puzzle.ready) outlineImage = createOutlineImage();
            bufferGC.drawImage(outlineImage, originX - 4, originY - 4, this);
            if (ghostEnabled) {
                Composite saved = bufferGC.getComposite();
                bufferGC.setComposite(ghostComposite);
                bufferGC.drawImage(puzzle.sourceImage, originX, originY, this);
                bufferGC.setComposite(saved);
            }
            bufferGC.dispose();
            backBuffer = bufferImage;
        }
        offGC.drawImage(backBuffer, 0, 0, this);

        if (placedCount == pieceCount) // Solved? Draw the whole image.
            offGC.drawImage(puzzle.sourceImage, originX, originY, this);
        else {
            TreeSet group = null;
            int[] list = new int[pieceCount];   // Working z-order if we resort this frame.
            int drawCount = 0;              // Number of sprites currently in drawOrder.
            boolean recompute = false;

            // staticLayer caches the placed pieces and the loose pieces outside the selected
            // group. It must be set to null whenever a piece is placed, joined or scattered, the
            // selection changes, or the panel resizes. Otherwise the cache shows stale positions.
            if (staticLayer == null) {
                staticLayer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
                Graphics2D staticGC = staticLayer.createGraphics();
                recompute = true;
                if (placedCount > 0) {
                    for (int i = 0; i < pieceCount; i++) {
                        int j = drawOrder[i];

                        if (placedFlags[j] == 1) {
                            staticGC.drawImage(puzzle.tileImages[j], puzzle.tileX[j] + originX, puzzle.tileY[j] + originY, this);
                            list[drawCount] = j;
                            drawCount++;
                        }
                    }
                }
                if (selected > -1) {
                    String k = groupKeyOf(selected);

                    if (k != null) group = (TreeSet) groups.get(k);
                    if (group == null) {
                        group = new TreeSet();
                        group.add(new Integer(selected));
                    }
                }
                for (int i = 0; i < pieceCount; i++) {
                    int j = drawOrder[i];

                    if (placedFlags[j] == 0) {
                        boolean skip = group != null && group.contains(new Integer(j));

                        if (!skip) {
                            int x = puzzle.originalX[j], y = puzzle.originalY[j];

                            staticGC.drawImage(puzzle.tileShadowImages[j], x, y, this);
                            list[drawCount] = j;
                            drawCount++;
                        }
                    }
                }
                offGC.drawImage(staticLayer, 0, 0, this);
                staticGC.dispose();
            }
            else
                offGC.drawImage(staticLayer, 0, 0, this);

            if (selected > -1) {
                // When the cached static layer is reused, the group lookup above was skipped, so
                // it has to be repeated here.
                if (recompute == false) {
                    String k = groupKeyOf(selected);

                    if (k != null) group = (TreeSet) groups.get(k);
                    if (group == null) {
                        group = new TreeSet();
                        group.add(new Integer(selected));
                    }
                }
                if (group != null) {
                    BufferedImage dragImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
                    Graphics2D dragGC = dragImage.createGraphics();
                    for (Iterator iterator = group.iterator(); iterator.hasNext(); ) {
                        Integer num = (Integer) iterator.next();
                        int j = num.intValue();
                        int x = puzzle.originalX[j], y = puzzle.originalY[j];

                        dragGC.drawImage(puzzle.tileShadowImages[j], x, y, this);
                        if (recompute) {
                            list[drawCount] = j;
                            drawCount++;
                        }
                    }
                    offGC.drawImage(dragImage, 0, 0, this);
                    dragGC.dispose();
                }
                // drawOrder is replaced only when the static layer was rebuilt. On other frames
                // list holds just the dragged group, so it must not overwrite the full order.
                if (recompute) drawOrder = list;
            }
        }

        String s = new StringBuffer().append(placedCount).append(" / ").append(pieceCount).toString();
        offGC.setFont(new Font("SansSerif", Font.PLAIN, 10));
        if (placedCount == pieceCount)
            offGC.setColor(Color.blue);
        else
            offGC.setColor(Color.black);
        offGC.drawString(s, originX, originY - 8);

        g.drawImage(offImg, 0, 0, this);
        offGC.dispose();
    }

    public final Color getPuzzleBackground() {
        return puzzle.backgroundColor;
    }

    public final Dimension getPreferredSize() {
        return preferredSize;
    }

    /**
     * Any flag other than 1 turns sound off.
     */
    public final void setSoundOn(int flag) {
        if (flag == 1) {
            puzzle.soundOn = true;
            puzzle.soundToggle.setIcon(puzzle.soundOnIcon);
        }
        else {
            puzzle.soundOn = false;
            puzzle.soundToggle.setIcon(puzzle.soundOffIcon);
        }
    }

    // Scatter all loose pieces somewhere to reset the board.
    public final void scramble() {
        Dimension d = getVisibleSize(); // Current size.
        int w = (int) d.getWidth(), h = (int) d.getHeight();  // Panel dimensions.
        int spreadX, spreadY; // Max random offsets used to disperse loose pieces.
        // Example: pieceWidth 60 plus paddingX 20 gives spaceW 80.
        int spaceW = (int) (puzzle.pieceWidth + puzzle.paddingX), spaceH = (int) (puzzle.pieceHeight + puzzle.paddingY); // Allow a full tile while scrambling.
        int left = 20, top = 20; // Margins from the panel edges.

        boolean toRight = false; // True if pieces are scattered to the right of the puzzle; false if below it.

        groups.clear();
        staticLayer = null;
        endPlayed = false;
        if (originY < 0) computeOrigin();
        if (originX < left) left = originX;
        if (originY < top) top = originY;


        // Pieces are scattered to whichever side of the puzzle has more free room. Example: an
        // 800x700 panel with origin (20,25) and a 600x400 image leaves 275 px below and 180 px to
        // the right, so the pieces go below.
        if (h - originY - puzzle.imageHeight < w - originX - puzzle.imageWidth) {
            toRight = true;
            // Random range after the margins, a 16 px gap, the image and one tile. Example: w
            // 1000, left 20, image 600, spaceW 80 gives 1000-20-16-600-80 = 284.
            spreadX = w - left - 16 - puzzle.imageWidth - spaceW;
            spreadY = h - top - 16 - spaceH;
        }
        else {
            spreadX = w - left - 16 - spaceW;
            spreadY = h - top - 16 - puzzle.imageHeight - spaceH;
        }

        // The range is floored at one tile so that it never goes negative on a small panel.
        if (spreadX < spaceW) spreadX = spaceW;
        if (spreadY < spaceH) spreadY = spaceH;

        // Reset all loose pieces to random locations on a pasteboard area to the side of the puzzle canvas.
        for (int i = 0; i < pieceCount; i++) {
            puzzle.originalX[i] = (int) (Math.random() * spreadX);
            puzzle.originalY[i] = (int) (Math.random() * spreadY);
            if (toRight == true)
                puzzle.originalX[i] += puzzle.imageWidth + left + 8;
            else
                puzzle.originalY[i] += puzzle.imageHeight + top + 8;

            // A piece that starts within half a tile of the far edge is pulled back by half a
            // tile.
            if ((int) d.getWidth() - puzzle.originalX[i] < spaceW * 0.5) puzzle.originalX[i] -= spaceW * 0.5;
            if ((int) d.getHeight() - puzzle.originalY[i] < spaceH * 0.5) puzzle.originalY[i] -= spaceH * 0.5;
            drawOrder[i] = i;
            placedFlags[i] = 0;
        }
        placedCount = 0;
        repaint();
    }

    // If auto-solve is requested we sample piece one by one. Pieces not locked are greedily moved with
    // snapping and joining logic.
    public final void setAnimating(JCheckBox box) {
        if (box.isSelected() == false) {
            if (timer != null) timer.cancel();
            timer = null;
            return;
        }
        if (timer == null) {
            timer = new Timer();
            // The java.util.Timer runs its task every 20 ms after a 20 ms delay, on the timer's
            // own thread.
            timer.schedule(new RepaintTask(this), 20, 20);
        }
    }

    public final void setGhost(JCheckBox box) {
        boolean ghostWas = ghostEnabled;

        ghostEnabled = box.isSelected();
        // The cache is cleared only on a real change, because the ghost picture is baked into
        // backBuffer.
        if (ghostWas != ghostEnabled) {
            backBuffer = null;
            repaint();
        }
    }

    // Snap the selected piece (and its group) into place if it is within tolerance of its target; return true if it did.
    private boolean trySnap() {
        int targetX = puzzle.tileX[selected] + originX, targetY = puzzle.tileY[selected] + originY; // Target position on the board.
        int x = puzzle.originalX[selected], y = puzzle.originalY[selected]; // Current pieces' position.
        String k = groupKeyOf(selected);

        // Both axes must be within tolerance on their own. With tolerance 5, an offset of 4 px in
        // x and 5 px in y snaps, but 6 px on either axis does not.
        if (Math.abs(targetX - x) <= (int) snapTolerance && Math.abs(targetY - y) <= (int) snapTolerance)  {
            puzzle.originalX[selected] = targetX;
            puzzle.originalY[selected] = targetY;
            placedFlags[selected] = 1;
            // placedCount rises once for each piece placed. Group members are placed with the
            // selected piece so that the count can reach pieceCount.
            placedCount++;
            if (k != null) {
                TreeSet group = (TreeSet) groups.get(k); // Group Members
                if (group != null && group.size() > 1) {
                    // Place every other group member at its target as well.
                    for (Iterator iterator = group.iterator(); iterator.hasNext(); ) {
                        Integer num = (Integer) iterator.next();
                        int j = num.intValue();

                        if (j != selected) {
                            puzzle.originalX[j] = puzzle.tileX[j] + originX;
                            puzzle.originalY[j] = puzzle.tileY[j] + originY;
                            placedFlags[j] = 1;
                            placedCount++;
                        }
                    }
                }
            }
            if (puzzle.soundOn && puzzle.snapSound != null) puzzle.snapSound.play();
            selected = -1;
            // The static layer must be rebuilt so that the newly placed pieces are drawn beneath
            // the loose ones.
            staticLayer = null;
            return true;
        }
        return false;
    }

    // Return true if piece pB is a grid neighbour of pA and lies at the right offset from it.
    // The test depends on the piece shape.
    private boolean canConnect(int pA, int rowA, int columnA, int centerXA, int centerYA, int pB, int rowB,
                int columnB, int centerXB, int centerYB) {
        String ptype;

        // The row and column arguments are the pieceRow and pieceColumn indices, and the center
        // arguments are piece centres in panel coordinates. Every shape first requires B to be a
        // grid neighbour of A. It then requires B's current offset from A to match the finished
        // picture within snapTolerance.
        if ((ptype = puzzle.pictureType).equals("classic") || ptype.equals("classicV") || ptype.equals("classic+")) {
            Rectangle tabA = new Rectangle(puzzle.originalX[pA], puzzle.originalY[pA], puzzle.tileWidth[pA], puzzle.tileHeight[pA]); // Current bounds of pA.
            Rectangle tabB = new Rectangle(puzzle.originalX[pB], puzzle.originalY[pB], puzzle.tileWidth[pB], puzzle.tileHeight[pB]); // Current bounds of pB.
            Rectangle overlap = tabA.intersection(tabB);   // Overlap of the current bounds.
            Rectangle slotOverlap = new Rectangle(puzzle.tileX[pA], puzzle.tileY[pA], puzzle.tileWidth[pA], puzzle.tileHeight[pA])
                    .intersection(new Rectangle(puzzle.tileX[pB], puzzle.tileY[pB], puzzle.tileWidth[pB], puzzle.tileHeight[pB])); // Overlap of the target bounds.
            float dX = puzzle.originalX[pB] - puzzle.originalX[pA], dY = puzzle.originalY[pB] - puzzle.originalY[pA];

            // For classic shapes, the pieces fit when the overlap of their current bounds matches
            // the overlap of their target bounds. The width test uses <= and the height test uses
            // <. onSide then requires B to lie on the side of A given by the index order. An
            // offset of exactly 0 on that axis never passes.
            if ((columnB == columnA && (rowB + 1 == rowA || rowB - 1 == rowA)) ||
                    (rowB == rowA && (columnB + 1 == columnA || columnB - 1 == columnA))) {
                boolean fits = false, onSide = false;

                // The overlap must match the one in the finished picture.
                if (Math.abs(overlap.getWidth() - slotOverlap.getWidth()) <= snapTolerance &&
                        Math.abs(overlap.getHeight() - slotOverlap.getHeight()) < snapTolerance)
                    fits = true;
                // If the columns are equal and the rows differ, dY must have the sign of the row
                // difference. For example, B one row above A must be above A, with dY < 0.
                if (columnB == columnA && ((rowB < rowA && dY < 0) || (rowB > rowA && dY > 0)))
                    onSide = true;
                if (rowB == rowA && ((columnB < columnA && dX < 0) || (columnB > columnA && dX > 0)))
                    onSide = true;
                return fits && onSide;
            }
        }
        else if (ptype.equals("block")) {
            float dX = centerXB - centerXA, dY = centerYB - centerYA;

            if ((columnB == columnA && (rowB + 1 == rowA || rowB - 1 == rowA)) ||
                    (rowB == rowA && (columnB + 1 == columnA || columnB - 1 == columnA)) ||
                    (Math.abs(rowA - rowB) == 1 && Math.abs(columnA - columnB) == 1)) {
                boolean fits = false, onSide = false;

                if (columnB == columnA) {
                    // If columns match, B's centre must be one pieceHeight away in y and in line
                    // in x. With pieceHeight 50 and tolerance 5, |dY| from 45 to 55 passes, as
                    // long as |dX| is under 5.
                    if (Math.abs(Math.abs(dY) - puzzle.pieceHeight) <= snapTolerance && Math.abs(dX) < snapTolerance)
                        fits = true;
                    if ((rowB < rowA && dY < 0) || (rowB > rowA && dY > 0))
                        onSide = true;

                }
                if (rowB == rowA) {
                    if (Math.abs(Math.abs(dX) - puzzle.pieceWidth) <= snapTolerance && Math.abs(dY) <= snapTolerance)
                        fits = true;
                    if ((columnB < columnA && dX < 0) || (columnB > columnA && dX > 0))
                        onSide = true;
                }

                Rectangle intersect = new Rectangle(puzzle.originalX[pA], puzzle.originalY[pA], puzzle.tileWidth[pA], puzzle.tileHeight[pA])
                        .intersection(new Rectangle(puzzle.originalX[pB], puzzle.originalY[pB], puzzle.tileWidth[pB], puzzle.tileHeight[pB]));
                Rectangle slotA = new Rectangle(puzzle.tileX[pA], puzzle.tileY[pA], puzzle.tileWidth[pA], puzzle.tileHeight[pA]);
                Rectangle slotB = new Rectangle(puzzle.tileX[pB], puzzle.tileY[pB], puzzle.tileWidth[pB], puzzle.tileHeight[pB]);
                Rectangle intersect_sq = slotA.intersection(slotB);

                boolean isOverlap = slotA.intersects(slotB);
                if (isOverlap && Math.abs(intersect.getWidth() - intersect_sq.getWidth()) <= snapTolerance &&
                            Math.abs(intersect.getHeight() - intersect_sq.getHeight()) < snapTolerance)
                    fits = true;
                return fits && onSide;
            }
        }
        else if (ptype.equals("cross")) {
            // If they are in the same row or the same column, or diagonal neighbours.
            if ((columnB == columnA && (rowB + 1 == rowA || rowB - 1 == rowA)) ||
                    (rowB == rowA && (columnB + 1 == columnA || columnB - 1 == columnA)) ||
                    (columnB + 1 == columnA && (rowB + 1 == rowA || rowB - 1 == rowA)) ||
                    (columnB - 1 == columnA && (rowB + 1 == rowA || rowB - 1 == rowA))) {
                boolean horizSq = false, vertSq = false, onSide = false;
                float dX = centerXB - centerXA, dY = centerYB - centerYA;
                if (columnB == columnA) {
                    // In the cross shape, neighbour centres are one piece minus its padding apart.
                    // With pieceHeight 80 and paddingY 20, |dY| must be within 5 of 60.
                    if (Math.abs(puzzle.pieceHeight - puzzle.paddingY - Math.abs(dY)) < snapTolerance && Math.abs(dX) < snapTolerance)
                        vertSq = true;
                    if ((rowB < rowA && dY < 0) || (rowB > rowA && dY > 0))
                        onSide = true;
                }
                if (rowB == rowA) {
                    if (Math.abs(puzzle.pieceWidth - puzzle.paddingX - Math.abs(dX)) < snapTolerance && Math.abs(dY) < snapTolerance)
                        horizSq = true;
                    if ((columnB < columnA && dX < 0) || (columnB > columnA && dX > 0))
                        onSide = true;
                }
                return (horizSq || vertSq) && onSide == true;
            }
        }
        else if (ptype.equals("disc")) {
            // In the disc shape, the diagonal neighbour sits one row up or one row down depending
            // on whether B's row is odd or even.
            if ((columnB == columnA && (rowB + 1 == rowA || rowB - 1 == rowA)) ||
                    (rowB % 2 != 0 && columnB + 1 == columnA && (rowB + 1 == rowA || rowB - 1 == rowA)) ||
                    (rowB % 2 == 0 && columnB - 1 == columnA && (rowB + 1 == rowA || rowB - 1 == rowA))) {
                boolean center_axis = false, cross_axis = false, onSide = false;
                float dX = centerXB - centerXA, dY = centerYB - centerYA;
                if ((rowB < rowA && dY < 0) || (rowB > rowA && dY > 0))
                    onSide = true;
                if ((columnB == columnA && (rowA % 2 == 0 && dX > 0)) || (columnB == columnA && (rowA % 2 != 0 && dX < 0)) ||
                        (columnB == columnA - 1 && (rowA % 2 == 0 && dX < 0)) || (columnB == columnA + 1 && (rowA % 2 != 0 && dX > 0)))
                    cross_axis = true;

                // Disc neighbours sit half a piece apart on both axes. With pieceWidth 60 and
                // pieceHeight 40, |dX| must be within 5 of 30 and |dY| within 5 of 20.
                if (Math.abs(Math.abs(dX) - puzzle.pieceWidth / 2.0f) <= snapTolerance && Math.abs(Math.abs(dY) - puzzle.pieceHeight / 2.0f) <= snapTolerance)
                    center_axis = true;
                return center_axis && onSide == true && cross_axis == true;
            }
        }
        else if (ptype.equals("polygon")) {
            if ((columnB == columnA && (rowB + 1 == rowA || rowB - 1 == rowA)) || (rowB == rowA && (columnB + 1 == columnA || columnB - 1 == columnA)) ||
                    (columnB + 1 == columnA && (rowB + 1 == rowA || rowB - 1 == rowA)) || (columnB - 1 == columnA && (rowB + 1 == rowA || rowB - 1 == rowA))) {
                boolean center_axis = false, onSide = false, onColumnSide = false;
                int m = columnA % 2; // Column parity of pA.
                float dX = centerXB - centerXA, dY = centerYB - centerYA;
                // Polygon neighbours in an adjacent column sit three quarters of a width and half a
                // height away. With a 60x40 piece, that is 45 and 20.
                float offsetX = puzzle.pieceWidth * 0.75f, offsetY = puzzle.pieceHeight * 0.5f;

                if ((columnB < columnA && dX < 0) || (columnB > columnA && dX > 0))
                    onColumnSide = true;

                // Neighbours in the next column are shifted up or down by half a piece, depending on parity.
                if ((rowB == rowA && ((m == 0 && dY < 0) || (m != 0 && dY > 0))) ||
                        (rowB < rowA && m != 0 && dY < 0) || (rowB > rowA && m == 0 && dY > 0))
                    onSide = true;

                if (Math.abs(Math.abs(dX) - offsetX) < snapTolerance && Math.abs(Math.abs(dY) - offsetY) < snapTolerance)
                    center_axis = true;

                // In the polygon shape, same-column neighbours override the tests above. They must
                // be in line in x and one full pieceHeight apart in y.
                if (columnB == columnA) {
                    onColumnSide = true;
                    onSide = (rowB < rowA && dY < 0) || (rowB > rowA && dY > 0);
                    center_axis = Math.abs(dX) < snapTolerance && Math.abs(Math.abs(dY) - puzzle.pieceHeight) < snapTolerance;
                }
                return onSide && onColumnSide && center_axis;
            }
        }
        return false;
    }

    // Merge the group stored under k (or, failing that, the group holding val) into group, and remove
    // its entry from the table.
    private void mergeGroup(String k, Integer val, TreeSet group) {
        String merge_key;
        TreeSet merge;

        // Lookup order: first the entry keyed by k, then any set containing val. If neither
        // exists, val is added alone. The merged entry is removed so that a piece does not stay in
        // a second set next to the merged group.
        if ((merge = (TreeSet) groups.get(merge_key = k)) == null) {    // If no group but val is in the exist group, use that.
            for (Enumeration e = groups.keys(); e.hasMoreElements();) {
                merge_key = (String) e.nextElement();
                merge = (TreeSet) groups.get(merge_key);
                if (merge.contains(val)) break;
                merge = null;
                merge_key = null;
            }
        }
        if (merge == null)
            group.add(val);
        else
            group.addAll(merge);
        if (merge_key != null) groups.remove(merge_key);
    }

    // Return the pseudo-id of the group containing id, or null if the tile is not in any group.
    private String groupKeyOf(int id) {
        String k = null;

        if (!groups.isEmpty()) {
            TreeSet mem = null;

            // Fast path: a group is usually stored under "g" plus the index of the piece that
            // started it. Otherwise the keys are scanned linearly, so the cost grows with the
            // number of groups.
            if ((mem = (TreeSet) groups.get(k = new StringBuffer().append("g").append(id).toString())) == null) {
                Enumeration e = groups.keys();
                Integer val = new Integer(id);

                k = null;
                while (e.hasMoreElements()) {
                    mem = (TreeSet) groups.get(k = (String) e.nextElement());
                    if (mem.contains(val)) break;
                    k = null;
                }
            }
        }
        return k;
    }

    // Join loose pieces that fit next to the selected piece or its group; return true if any joined.
    private boolean joinNeighbors() {
        boolean join = false;
        int id = selected, x = puzzle.originalX[selected], y = puzzle.originalY[selected], width = puzzle.tileWidth[selected],
                height = puzzle.tileHeight[selected], centerXA = x + width / 2, centerYA = y + height / 2;
        int rowA = puzzle.pieceRow[selected], columnA = puzzle.pieceColumn[selected];
        TreeSet group = null; // Group for this component.
        // The selected piece's group keeps its existing key. A new group is keyed "g" plus the
        // selected index.
        String k = groupKeyOf(selected);

        if (k == null)
            k = new StringBuffer().append("g").append(id).toString();
        else
            group = (TreeSet) groups.get(k);
        if (group == null) {
            group = new TreeSet();
            group.add(new Integer(selected));
        }
        for (int j = 0; j < pieceCount; j++) {  // For all the pieces...
            Integer piece = new Integer(j);
            if (j == selected || placedFlags[j] > 0 || group.contains(piece)) continue;
            int rowB = puzzle.pieceRow[j], columnB =
                    puzzle.pieceColumn[j], a = puzzle.originalX[j], b = puzzle.originalY[j], w = puzzle.tileWidth[j], h = puzzle.tileHeight[j], centerXB = a + w / 2, centerYB = b + h / 2;
            String key = new StringBuffer().append("g").append(j).toString();

            // If this piece can be attached to the selected one, merge it (and its group) into the selected group.
            if (canConnect(id, rowA, columnA, centerXA, centerYA, j, rowB, columnB, centerXB, centerYB)) {
                mergeGroup(key, piece, group);
                join = true;
            }
            else {
                // Otherwise try the other members of the selected group.
                if (group.size() > 1) {
                    // Each other member of the selected group is tried as the anchor, so a piece
                    // can join next to any member and not only next to the dragged one.
                    for (Iterator iterator2 = group.iterator(); iterator2.hasNext(); ) {
                        Integer num2 = (Integer) iterator2.next();
                        int member = num2.intValue();
                        if (member != selected) {
                            if (canConnect(member, puzzle.pieceRow[member], puzzle.pieceColumn[member],
                                    puzzle.originalX[member] + puzzle.tileWidth[member] / 2, puzzle.originalY[member] + puzzle.tileHeight[member] / 2,
                                    j, rowB, columnB, centerXB, centerYB)) {
                                mergeGroup(key, piece, group);
                                join = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (join) {
            groups.put(k, group);
            // Forces the sprite to redisplay.
            staticLayer = null;
            if (puzzle.soundOn && puzzle.stickSound != null) puzzle.stickSound.play();
        }
        else {
            // If nothing joined, a leftover one-piece entry under the selected piece's own key is
            // dropped so that no empty groups accumulate.
            TreeSet mem = (TreeSet) groups.get(new StringBuffer().append("g").append(selected).toString());
            if (mem != null && mem.size() == 1) groups.remove(new StringBuffer().append("g").append(selected).toString());
        }
        return join;
    }

    public final void mousePressed(MouseEvent e) {
        int x = e.getX(), y = e.getY(); // Instantaneous position of the grabbing hand.
        int sel = selected; // Previously selected index.

        dragging = false;
        selected = -1;
        for (int i = pieceCount - 1; i >= 0; i--) { // Search from the topmost piece down.
            int j = drawOrder[i]; // Piece index under test.
            Rectangle rect = new Rectangle(puzzle.originalX[j], puzzle.originalY[j], puzzle.tileWidth[j], puzzle.tileHeight[j]);
            if (rect.contains(x, y) == true && placedFlags[j] == 0) {
                int x_offset = x - puzzle.originalX[j], y_offset = y - puzzle.originalY[j];
                BufferedImage newImage = puzzle.tileShadowImages[j];
                int pixel = newImage.getRGB(x_offset, y_offset);
                // Pixels with alpha below 2 count as empty, so clicks on the transparent margin of
                // a tile fall through to the pieces beneath.
                if (2 > newImage.getColorModel().getAlpha(pixel))
                    continue;
                else {
                    selected = j;
                    break;
                }
            }
        }
        if (selected != sel) staticLayer = null; // Something else is dragging. Redraw it.
        if (selected > -1) {
            // Remember the cursor's offset from the piece's current location,
            // in order to track cursor movement.
            dragX = puzzle.originalX[selected];
            dragY = puzzle.originalY[selected];
            // The grab offset keeps the piece under the cursor at the same point where it was
            // grabbed, rather than jumping its corner to the cursor.
            grabOffsetX = x - dragX;
            grabOffsetY = y - dragY;
            dragging = true;
        }
    }

    private Point clampToBoard(int dx, int dy, int id, Dimension d) {
        // Let the piece be dragged up to half out of the drawing region.
        int left = -(int) (puzzle.tileWidth[id] * 0.5), top = -(int) (puzzle.tileHeight[id] * 0.5); // Minimum coordinates.
        int right = (int) d.getWidth() + left, bottom = (int) d.getHeight() + top; // Right/bottom edges allowed for the piece.

        // Only clamp when the area is big enough.
        if (0 < right && 0 < bottom) {
            if (dx < left) dx = left;
            if (dy < top) dy = top;
            if (right < dx) dx = right;
            if (bottom < dy) dy = bottom;
        }
        return new Point(dx, dy);
    }

    public final void mouseDragged(MouseEvent e) {
        if (dragging && selected > -1) {
            Dimension d = getVisibleSize(); // Current size.
            String k = groupKeyOf(selected);
            TreeSet group = null;
            int anchorX, anchorY;
            dragX = e.getX() - grabOffsetX;
            dragY = e.getY() - grabOffsetY;

            Point pt = clampToBoard(dragX, dragY, selected, d);

            dragX = (int) pt.getX();
            dragY = (int) pt.getY();
            puzzle.originalX[selected] = dragX;
            puzzle.originalY[selected] = dragY;


            if (k != null) group = (TreeSet) groups.get(k);
            if (group != null && group.size() > 1) {
                anchorX = puzzle.tileX[selected];
                anchorY = puzzle.tileY[selected];

                for (Iterator iterator = group.iterator(); iterator.hasNext(); ) {
                    Integer num = (Integer) iterator.next();
                    int j = num.intValue();

                    if (j != selected) {
                        // Group members keep their finished-picture offsets from the dragged
                        // piece. A member whose tileX is 60 px greater than the selected piece's
                        // stays 60 px to its right.
                        puzzle.originalX[j] = dragX + (puzzle.tileX[j] - anchorX);
                        puzzle.originalY[j] = dragY + (puzzle.tileY[j] - anchorY);
                    }
                }
            }
            repaint();
        }
    }

    public final void mouseReleased(MouseEvent e) {
        // Snapping is tried first, and joining only when the piece did not snap. The else belongs
        // to the inner if.
        if (selected > -1) if (trySnap())
            repaint();
        else if (joinNeighbors()) repaint();
        dragging = false;
    }

    public final void mouseClicked(MouseEvent e) {
    }

    public final void mouseMoved(MouseEvent e) {
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void componentHidden(ComponentEvent e) {
    }

    public final void componentMoved(ComponentEvent e) {
    }

    public final void componentShown(ComponentEvent e) {
    }

    // Keep loose pieces inside the visible area after a resize.
    public final void componentResized(ComponentEvent e) {
        // done stops a group member from being clamped on its own after its group has already
        // moved it. The first loose member visited anchors the whole group.
        TreeSet done = new TreeSet();
        Dimension d = getVisibleSize();
        int h = (int) d.getHeight();

        // The origin is recomputed only when the visible height exceeds the image height.
        // Otherwise it keeps its earlier value.
        if (puzzle.imageHeight < h) computeOrigin();

        for (int i = 0; i < pieceCount; i++) {
            if (placedFlags[i] > 0 || done.contains(new Integer(i))) continue;
            String k = groupKeyOf(i);
            TreeSet list = null;
            Point p = clampToBoard(puzzle.originalX[i], puzzle.originalY[i], i, d);
            int dx = (int) p.getX(), dy = (int) p.getY();

            puzzle.originalX[i] = dx;
            puzzle.originalY[i] = dy;
            done.add(new Integer(i));
            if (k != null) list = (TreeSet) groups.get(k);
            if (list != null && list.size() > 1) { // Move the rest of the group along.
                int anchorX = puzzle.tileX[i], anchorY = puzzle.tileY[i];

                for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                    Integer num = (Integer) iterator.next();
                    int j = num.intValue();
                    if (j != i) {
                        puzzle.originalX[j] = dx + (puzzle.tileX[j] - anchorX);
                        puzzle.originalY[j] = dy + (puzzle.tileY[j] - anchorY);
                        done.add(new Integer(j));
                    }
                }
            }
        }
        backBuffer = null;
        staticLayer = null;
        repaint();
    }

    // Static method invoked by RepaintTask while auto-solving is enabled. It selects the next loose piece if necessary,
    // advances its position toward target, and checks joins without user intervention.
    static void advanceSelected(PuzzlePanel puzzlePanel) {
        int sel = puzzlePanel.selected;

        if (puzzlePanel.selected == -1) {
            // Randomly select a piece.
            int j = (int) (Math.random() * (puzzlePanel.pieceCount - 1));
            for (int i = j; i >= 0; i--) {
                int p = puzzlePanel.drawOrder[i];
                if (puzzlePanel.placedFlags[p] == 0) {
                    puzzlePanel.selected = p;
                    break;
                }
            }
            if (puzzlePanel.selected == -1) {
                for (int i = j + 1; i < puzzlePanel.pieceCount; i++) {
                    int p = puzzlePanel.drawOrder[i];
                    if (puzzlePanel.placedFlags[p] == 0) {
                        puzzlePanel.selected = p;
                        break;
                    }
                }
            }
        }

        // If there is a selected piece.
        if (puzzlePanel.selected > -1) {
            int newY, newX;
            String k = puzzlePanel.groupKeyOf(puzzlePanel.selected);
            int x = puzzlePanel.puzzle.originalX[puzzlePanel.selected],
                    targetX = puzzlePanel.puzzle.tileX[puzzlePanel.selected] + puzzlePanel.originX, y = puzzlePanel.puzzle.originalY[puzzlePanel.selected], targetY = puzzlePanel.puzzle.tileY[puzzlePanel.selected] + puzzlePanel.originY;
            float TempX, TempY;
            double d = Math.sqrt((targetX - x) * (targetX - x) + (targetY - y) * (targetY - y));
            int distance = (int) d;

            // Step size in pixels toward the target.
            int t = 3;
            // When it is close enough, put it to where it is supposed to be.
            if (distance <= (t + 1)) {
                newX = targetX;
                newY = targetY;
                TempX = newX - x;
                TempY = newY - y;
                puzzlePanel.puzzle.originalX[puzzlePanel.selected] = newX;
                puzzlePanel.puzzle.originalY[puzzlePanel.selected] = newY;
            }
            // Need to calculate a new moving position.
            else {
                // Moves t pixels along the straight line toward the target. From x 0 to 100 with
                // distance 100: (100*3 + 97*0) / 100 = 3. The arithmetic is integer, so fractions
                // are truncated.
                TempX = (targetX * t + (distance - t) * x) / distance;
                TempY = (targetY * t + (distance - t) * y) / distance;
                newX = ( int )TempX;
                newY = ( int )TempY;
                puzzlePanel.puzzle.originalX[puzzlePanel.selected] = newX;
                puzzlePanel.puzzle.originalY[puzzlePanel.selected] = newY;
            }

            TreeSet group = null;

            if (k != null) group = (TreeSet) puzzlePanel.groups.get(k);
            if (group != null && group.size() > 1) {
                int anchorX = puzzlePanel.puzzle.tileX[puzzlePanel.selected];
                int anchorY = puzzlePanel.puzzle.tileY[puzzlePanel.selected];

                for (Iterator iterator = group.iterator(); iterator.hasNext(); ) {
                    Integer num = (Integer) iterator.next();
                    int j = num.intValue();

                    if (j != puzzlePanel.selected) {
                        puzzlePanel.puzzle.originalX[j] = (int) TempX + (puzzlePanel.puzzle.tileX[j] - anchorX);
                        puzzlePanel.puzzle.originalY[j] = (int) TempY + (puzzlePanel.puzzle.tileY[j] - anchorY);
                    }
                }
            }

            // A newly chosen piece leaves the static layer, so the layer must be redrawn without
            // it.
            if (puzzlePanel.selected != sel) puzzlePanel.staticLayer = null;
            if (puzzlePanel.trySnap())
                puzzlePanel.repaint();
            else {
                if (puzzlePanel.joinNeighbors()) puzzlePanel.repaint();
                return;
            }
        }
        else {
            // No loose piece is left, so auto-solve stops itself and unticks the toolbar box to
            // match.
            puzzlePanel.timer.cancel();
            puzzlePanel.timer = null;
            puzzlePanel.toolbar.autoBox.setSelected(false);
        }
    }
}
