/*
 * Builds a jigsaw puzzle applet from bundled resources. loadConfig reads a ResourceBundle under
 * JiXiiData and loads image.jpg, checking it against a CRC32 value when one is given. It then
 * parses colon-separated settings for buttons, colours, the grid and piece geometry, and cuts the
 * picture into per-piece tile and shadow images using the masks that loadTiles picks. In a
 * browser, init calls loadConfig and then builds the board and tool bar, each of which is handed
 * this applet; stand-alone, main calls loadConfig and opens a MainFrame. Sound clips and the sound
 * toggle exist only when at least one audio clip resolves.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

// ------------------------
// JiXiiPuzzle - applet
// ------------------------
public class JiXiiPuzzle extends Applet {
    // "final" -> should not be changed.
    protected final String[] appInfoLines = {"Puzzle v.3.1", "Created with JiXii \u00a9Examplesoft 2010."};
    /**
     * Read once when the applet is constructed; main uses it to refuse stand-alone runs on
     * versions starting with 1.1., 1.2. or 1.3.
     */
    protected final String javaVersion = System.getProperty("java.version");
    /**
     * Lowercased so the startsWith test on the next line matches the reported name whatever its
     * case.
     */
    protected final String osName = System.getProperty("os.name").toLowerCase();
    protected boolean isMacOs = osName.startsWith("mac os x");

    // button
    protected String newButtonText = null;
    protected String hintButtonText = null;
    protected String autoButtonText = null;
    
    // button-layout
    protected int newButtonLabelLength = 0;
    /**
     * Taken from optHintL; only a value above 0 makes loadConfig read optHint, so 0 leaves
     * hintButtonText null. autoOption works the same way with optAutoL and optAuto.
     */
    protected int hintOption = 0;
    protected int autoOption = 0;

    protected String title = null;
    protected String credit = null;
    /**
     * Chooses the mask set in loadTiles, and whether a tile takes its size from its mask (block
     * and the classic types) or from pieceWidth and pieceHeight.
     */
    protected String pictureType; // classic, classicV, classic+, block, disc etc.
    /**
     * Premultiplied ARGB copy of image.jpg; every tile image is cut from it with getSubimage.
     */
    protected BufferedImage sourceImage;
    /**
     * Indexed by piece number o from the pc<n> keys; a piece whose mask name is not found keeps a
     * null entry here and in tileShadowImages.
     */
    protected BufferedImage[] tileImages;
    /**
     * Each shadow image is one pixel wider and taller than its tile, so the mask drawn at (1,1)
     * fits.
     */
    protected BufferedImage[] tileShadowImages;

    // border of each puzzle piece
    protected Color borderColor;
    protected Color backgroundColor;
    protected Color defaultBackground;
    
    // outline colour
    protected Color outlineColor;
    protected Color blockColor;

    /**
     * tileX and tileY start equal to originalX and originalY, which are copied from the pc<n>
     * values after parsing.
     */
    protected int[] tileX;
    protected int[] tileY;
    protected int[] originalX;
    protected int[] originalY;
    /**
     * Filled from the mask size or the piece size, then used as the size of the tile image.
     */
    protected int[] tileWidth;
    protected int[] tileHeight;
    protected int[] pieceRow;
    protected int[] pieceColumn;

    protected int imageWidth;
    protected int imageHeight;
    private int columnCount;
    private int rowCount;

    // the number: 'pieces'
    protected int pieceCount;
    /**
     * Parsed from psz as floats but truncated to int before they are stored, so they always hold
     * whole numbers.
     */
    protected float pieceWidth;
    protected float pieceHeight;
    protected float paddingX;
    protected float paddingY;

    /**
     * Set to true only as the last step of a successful loadConfig.
     */
    protected boolean ready = false;
    /**
     * Keeps start() from fitting the tool-bar labels again each time the host resumes the applet.
     */
    private boolean started = false;

    protected AudioClip snapSound = null;
    protected AudioClip stickSound = null;
    protected AudioClip endSound = null;
    protected ImageIcon soundOnIcon = null;
    protected ImageIcon soundOffIcon = null;
    // sound-toogle-button
    protected JToggleButton soundToggle = null;
    /**
     * Starts true to match the sound toggle, which is created in its selected state.
     */
    protected boolean soundOn = true;
    protected boolean soundAvailable = false;

    protected boolean stateFlag = false;

    private PuzzlePanel board;
    private ControlPanel toolBar;
    
    /**
     * Opaque mid-grey used to fill the disc overlay mask before its quarters are cut out.
     */
    private Color overlayColor = new Color(127,127,127,255);
    
    // ---------------
    // init()
    // ---------------
    public void init() {
        boolean loaded = false;
		// Captured before loadConfig because a bgclr alpha of 0 makes backgroundColor fall back to
		// this value.
		defaultBackground = getBackground();
		try {loaded = loadConfig();}
		catch (Exception e) {System.err.println("Error in reading properties ("+e+").");} // end catch
        // Without a loaded configuration there is no picture or piece data, so the process ends
        // here.
        if (!loaded) System.exit(1);
        
		// Built only after loadConfig succeeded; the tool bar below receives both this applet and
		// the board.
		board = new PuzzlePanel(this);
		setLayout(new BorderLayout());
		add("Center", board);
		add("North", toolBar = new ControlPanel(this,board));
		// Scrambled only after both panels have been added to the layout.
		board.scramble();
        setVisible(true);
    } // end of init()
    
    // ---------------
    // start()
    // ---------------
    public void start() {
        // The first call fits the labels and revalidates the layout; later calls do nothing.
        if(!started) { 
            toolBar.fitLabels(this);
            validate();
            started = true;
        }
    } // end of start()
    
	// ---------------
    // destroy()
	// ---------------
    // A host calls stop() on every pause and start() on resume, so the release waits for destroy().
    public void destroy() {
        // Unticking Auto cancels its timer, which would otherwise go on reading the released groups.
        if(toolBar != null && toolBar.autoBox != null) toolBar.autoBox.setSelected(false);
        // Null checks cover a destroy that follows an init which never got as far as building the
        // panels.
        if(board != null) board.clearGroups();
	if(toolBar != null) toolBar.clearComponents();
    } // end of destroy()
    
	//----
    // paint()
	//----
    public void paint(Graphics g) {
        // Painting is delegated entirely to the two child panels; nothing is drawn on the applet
        // itself.
        board.repaint();
        toolBar.repaint();
    } // end of paint()
    
	//----
    // update
	//----
    public void update(Graphics g) {board.paint(g);}
    
	//----
    // getAppletInfo()
	//----
	public String getAppletInfo() {
		// With a credit, the image notice comes first, then the second info line; otherwise only
		// that line is returned.
		if (credit != null)
		    return "Image \u00a9" + credit + "\n" + appInfoLines[1];
		return appInfoLines[1];
    } // end of getApplet Info()
    
	//----
    // getParameterInfo()
	//----
    public String[][] getParameterInfo() {
        // Single dash-filled row, so no applet parameters are described.
        return new String[][] {{"-","-","-"}};
    }
    // end of getParameterInfo()
    
	// ---------------
    // setSize(int,int)
	// ---------------
    public void setSize(int width, int height) {super.setSize(width,height);validate();}
    

    // ---------------
    // loadConfig()
    // ---------------
    private boolean loadConfig() {
        // Returns false on any failure that would leave the puzzle unusable. The steps run in
        // order: text, colours, picture and checksum, grid, piece size, border and background
        // colours, tiles, then sounds.
        ResourceBundle bundle;
        Image originalImage = null;
        boolean gotIt = true;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        String dir = "JiXiiData/";
        URL url;
        // All later bundle reads depend on this bundle.
        if((bundle = ResourceBundle.getBundle(dir + "JiXiiData")) == null) {
            Toolkit.getDefaultToolkit().beep();
            System.out.println("Error: resource bundle not found.");
            return false;
        } // end if(bundle == null)
        
        // ----------------------
        // check values in properties
        // ----------------------
        String temp;
        // An empty title is allowed; a null title becomes the empty string.
        title = bundle.getString("title");
        if(title == null) title = ""; // null -> set empty-string 
        // A missing or empty icr value is replaced by " - ", so getAppletInfo always has a credit
        // to show.
        credit = bundle.getString("icr");
        if(credit == null || credit.equals("")) credit = " - ";
        
		// button
        newButtonLabelLength = Integer.parseInt(bundle.getString("btnNewL"));
		newButtonText = bundle.getString("btnNew");
		if(newButtonText == null) credit = "Scatter";
        // optHintL and optAutoL must be integers; parse errors propagate to init or main, which
        // treat them as a failed load.
        hintOption = Integer.parseInt(bundle.getString("optHintL"));
        if(hintOption > 0) hintButtonText = bundle.getString("optHint");
        autoOption = Integer.parseInt(bundle.getString("optAutoL"));
        if(autoOption > 0) autoButtonText = bundle.getString("optAuto");
		
		// outline colour
		String cols = "";
		int olColorR = 0;
		int olColorG = 0;
		int olColorB = 0;
        int i,j = 0,ind = 0;
        // olclr is r:g:b:a. For "10:20:30:255" the loop finds colons at 2, 5 and 8, giving R 10, G
        // 20 and B 30, and moves j past each colon; the fourth pass finds no colon and parses 255
        // without storing it.
        cols = bundle.getString("olclr");
 		if(cols != null) {
            for(i = 0; i < 4 ; i++ ) {
                ind = cols.indexOf(":",j);
                if(ind > 0) {
                    if(i == 0) olColorR = Integer.parseInt(cols.substring(j, ind));
                    else if(i == 1) olColorG = Integer.parseInt(cols.substring(j, ind));
                    else if(i == 2) olColorB = Integer.parseInt(cols.substring(j, ind));
                    j = ind + 1; // skip ':'
                } // end if(ind > 0) 
                else Integer.parseInt(cols.substring(j, cols.length())); // alpha is parsed but not used
            } // end for
        } //  end if(cols != null)
        // The outline colour is always opaque, whatever alpha was given.
        outlineColor = new Color(olColorR,olColorG,olColorB,255);
		
		// block colour
		String blcols = "";
        int blColorR = 0;
		int blColorG = 0;
		int blColorB = 0;
        ind = j = 0;
        // blclr has the same r:g:b:a layout as olclr; ind and j are reset first so the scan starts
        // at the beginning of the new string.
        blcols = bundle.getString("blclr");
 		if(blcols != null) {
            for(i = 0; i < 4 ; i++ ) {
                ind = blcols.indexOf(":",j);
                if(ind > 0) {
                    if(i == 0) blColorR = Integer.parseInt(blcols.substring(j, ind));
                    else if(i == 1) blColorG = Integer.parseInt(blcols.substring(j, ind));
                    else if(i == 2) blColorB = Integer.parseInt(blcols.substring(j, ind));
                    j = ind + 1; // skip ':'
                } // end if(ind > 0) 
                else Integer.parseInt(blcols.substring(j, blcols.length())); // alpha is parsed but not used
            } // end for
        } //  end if(blcols != null)
        blockColor = new Color(blColorR,blColorG,blColorB,255);

		// picture
		pictureType = bundle.getString("pctype");
        // Loads image.jpg relative to this class; JiXiiPuzzle is in the default package, so this
        // resolves to the JiXiiData folder at the classpath root.
        try {
            if((url = getClass().getResource(dir+"image.jpg")) != null)
                originalImage = toolkit.getImage(url);
            // waitForID blocks until the image has finished loading, so its width and height are
            // known afterwards.
            MediaTracker tracker = new MediaTracker(new Frame());
            tracker.addImage(originalImage,0);
            tracker.waitForID(0);
            
            // Hash main-image.
            if((temp = bundle.getString("idt")) != null) { // hash exists
                InputStream in = null;
                // idt holds the expected CRC32 as a decimal long.
                long expected = Long.parseLong(temp);
                long checksum = 0;
                // The checksum covers the raw bytes of the file, not the decoded pixels; a
                // mismatch only clears gotIt, and the load is rejected below.
                try {checksum = computeChecksum(in = url.openStream()); if(checksum != expected) gotIt = false;}
                catch(IOException e) {System.out.println("Error in opening "+url);}
                // computeChecksum does not close the stream, so it is closed here.
                if(in != null) in.close();
            } // end if(bundle.getString("idt") != null)
        } // end try loading original image
        catch (Exception e) {
            System.out.println("Error in loading image ("+e.getMessage()+")");
            return false;
        } // end try
        // Both a loaded image and a passed checksum are required. A zero or negative size leaves
        // sourceImage unset even though the method goes on.
        if(originalImage != null && gotIt) {
            imageWidth = originalImage.getWidth(null);
            imageHeight = originalImage.getHeight(null);
            if(imageWidth > 0 && imageHeight > 0) {
                sourceImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB_PRE);
                Graphics2D g2 = sourceImage.createGraphics();
                g2.drawImage(originalImage, 0, 0, imageWidth, imageHeight, null);
                g2.dispose();
            } // end if(w > 0 && h > 0)
        } // end if(result)
        else {System.out.println("Error in loading image."); return false;}
        
		// picture-grid-number
        ind = j = 0;
		// pnr is count:columns:rows. For "12:4:3" the passes give pieceCount 12 and columnCount 4,
		// and the third pass finds no colon and reads rowCount 3.
		temp = bundle.getString("pnr");
        for(i = 0; i < 3; i++) {
            ind = temp.indexOf(":", j);
            if(ind > 0) {
                if(i == 0) {pieceCount = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
                else if(i == 1) {columnCount = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
            } // if(ind > 0)
            else rowCount = Integer.parseInt(temp.substring(j, temp.length()));
        } // for
        // no single piece
        if(pieceCount == 0) return false;
        
		// piece size
        ind = j = 0;
        // psz is width:height:paddingX:paddingY. Each value is cast to int before it is stored, so
        // "50.7:40:5:5" gives pieceWidth 50.0.
        temp = bundle.getString("psz");
		for(i = 0; i < 4; i++) {
            ind = temp.indexOf(":", j);
            if(ind > 0) {
                if(i == 0) {pieceWidth = (int)Float.parseFloat(temp.substring(j, ind)); j = ind + 1;}
                else if(i == 1) {pieceHeight = (int)Float.parseFloat(temp.substring(j, ind)); j = ind + 1;}
                else if(i == 2) {paddingX = (int)Float.parseFloat(temp.substring(j, ind)); j = ind + 1;}
            } // if(ind > 0)
            else paddingY = (int)Float.parseFloat(temp.substring(j, temp.length()));
        } // for
        
		// border color
        ind = j = 0;
        // These start at 255 and are reused for bgclr below, so an r, g or b that a string omits
        // keeps its earlier value.
        int r = 255;
        int g = 255;
        int b = 255;
        int a = 255;
	    temp = bundle.getString("bdclr");
		for(i = 0; i < 4 ; i++ ) {
            ind = temp.indexOf(":",j);
            if(ind > 0) {
                if(i == 0) {r = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
                else if(i == 1) {g = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
                else if(i == 2) {b = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
            } // end if(ind > 0) 
            else a = Integer.parseInt(temp.substring(j, temp.length()));
        } // end for
	    // Unlike the other colours, the border colour keeps the alpha from its configuration.
	    borderColor = new Color(r, g, b, a);
		
		// bg color / user desired / if alpha = 0 default bg-color.
	    ind = j = 0;
	    temp = bundle.getString("bgclr");
 		for(i = 0; i < 4 ; i++ ) {
            ind = temp.indexOf(":",j);
            if(ind > 0) {
                if(i == 0) {r = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
                else if(i == 1) {g = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
                else if(i == 2) {b = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
            } // end if(ind > 0) 
            else a = Integer.parseInt(temp.substring(j, temp.length()));
        } // end for
        
        // An alpha of 0 selects the host or preset background; any other alpha is replaced by 255.
        if(a == 0) backgroundColor = defaultBackground; 
	    else backgroundColor = new Color(r, g, b, 255);
        
        // pieceRow,pieceColumn,tileX,tileY,originalX,originalY,tileWidth,tileHeight.
        // ----
        // prepare tiles.
        // ----
        // -> classic,classicV,disc,block.
        Hashtable masks;
        // Masks are keyed by name, and each pc<n> entry names the mask it uses.
        masks = loadTiles(pictureType);
 		tileImages = new BufferedImage[pieceCount];
        tileShadowImages = new BufferedImage[pieceCount];
		pieceRow = new int[pieceCount];
		pieceColumn = new int[pieceCount];
		tileWidth = new int[pieceCount];
		tileHeight = new int[pieceCount];
		tileX = new int[pieceCount];
		tileY = new int[pieceCount];
		originalX = new int[pieceCount];
		originalY = new int[pieceCount];
		// One pc<n> key is read per piece, from pc0 to pc(pieceCount-1).
		for(int o = 0; o < pieceCount; o++) {
            String tName = "";
            temp = bundle.getString("pc"+o);
            ind = j = 0;
            // "pc<n>" is name:pieceRow:pieceColumn:tileX:tileY, e.g. "p1:10:20:30:40". The last field
            // has no colon after it and is read in the else branch.
            for(i = 0; i < 5 ; i++ ) {
                ind = temp.indexOf(":",j);
                if(ind > 0) {
                    if(i == 0) {tName = temp.substring(j, ind); j = ind + 1;}
                    else if(i == 1) {pieceRow[o] = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
                    else if(i == 2) {pieceColumn[o] = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
                    else if(i == 3) {tileX[o] = Integer.parseInt(temp.substring(j, ind)); j = ind + 1;}
                } // end if(ind > 0) 
                else tileY[o] = Integer.parseInt(temp.substring(j, temp.length()));
            } // end for
            // The parsed position is kept separately from tileX and tileY.
            originalX[o] = tileX[o];
            originalY[o] = tileY[o];
			Image tileImage;
			// A piece whose mask name is missing from the table keeps zero width and height and
			// gets no images.
			if((tileImage = (Image)masks.get(tName)) != null) {
			    if(pictureType.equals("block") || pictureType.equals("classic") || pictureType.equals("classicV") || pictureType.equals("classic+")) {
				tileWidth[o] = tileImage.getWidth(null);
				tileHeight[o] = tileImage.getHeight(null);
			    } // end if(pictureType.equals("..."))
			    else {
				tileWidth[o] = (int)pieceWidth;
				tileHeight[o] = (int)pieceHeight;
			    } // end else
				int v = tileX[o];
				int w = tileY[o];
				int width = tileWidth[o];
				int height = tileHeight[o];
				// Negative positions are clamped to 0 for the copy from the picture; the offsets
				// below handle the part that lies off the edge.
				if(v < 0) {v = 0;}
				if(w < 0) {w = 0;}
				// Cuts the copy at the right and bottom edges: with imageWidth 200, v 180 and
				// width 50, the width becomes 20.
				if(imageWidth < (v + width)) {width = imageWidth - v;}
				if(imageHeight < (w + height)) {height = imageHeight - w;}
				// DST_IN keeps the drawn picture only where the mask is opaque; DST_OVER at 0.8
				// places the shifted mask behind what is already drawn, which forms the shadow.
				AlphaComposite acShadow = AlphaComposite.getInstance(AlphaComposite.DST_OVER,0.8f);
				AlphaComposite acFill = AlphaComposite.getInstance(AlphaComposite.DST_IN,1.0f);
				int offsetX = 0, offsetY = 0;
				if(tileX[o] < 0) { // x
					offsetX = -tileX[o];
					// For a piece hanging off the left, the width is also limited to what fits in
					// the mask after the offset: mask width 50 and offsetX 10 allow at most 40.
					if(tileImage.getWidth(null) < (offsetX + width)) {
						width = tileImage.getWidth(null) - offsetX;
					} // end if(tileImage.getWidth(null) < (offsetX + width))
				} // end if(tileX[o] < 0)
				if(tileY[o] < 0) { // y
					offsetY = -tileY[o];
					if(tileImage.getHeight(null) < (offsetY + height)) {
						height = tileImage.getHeight(null) - offsetY;
					} // end if(tileImage.getHeight(null) < (offsetY + height))
				} // end if(tileY[o] < 0)
				// The copy starts at the clamped (v,w) but is drawn at (offsetX,offsetY), so a piece
				// hanging off the left or top keeps its alignment: tileX -10 gives v 0 and offsetX
				// 10, and picture column 0 lands 10 pixels into the tile.
				BufferedImage src = sourceImage.getSubimage(v, w, width, height);
				// Picture first, then the mask with DST_IN, so pixels outside the mask shape
				// become transparent.
				tileImages[o] = new BufferedImage(tileWidth[o],tileHeight[o],BufferedImage.TYPE_INT_ARGB_PRE);
				Graphics2D gI = tileImages[o].createGraphics();
				gI.drawImage(src,offsetX,offsetY,null); // first draw src
				gI.setComposite(acFill);
				gI.drawImage(tileImage, 0, 0, null);
				gI.dispose();
				// Same cut as the tile. The clip and the (1,1) offset then add the mask, at 0.8
				// opacity, behind the piece only inside the area shifted by one pixel.
				tileShadowImages[o] = new BufferedImage(tileWidth[o] + 1, tileHeight[o] + 1,BufferedImage.TYPE_INT_ARGB_PRE);
				Graphics2D gS = tileShadowImages[o].createGraphics();
				gS.drawImage(src, offsetX, offsetY, null); // first draw src
				gS.setComposite(acFill);
				gS.drawImage(tileImage, 0, 0, null);
				gS.clip(new Rectangle(offsetX + 1,offsetY + 1,width,height));
				gS.setComposite(acShadow);
				gS.drawImage(tileImage, 1, 1, null);
				gS.dispose();
			} // end if((tileImage = (Image)masks.get(tName)) != null)
        } // end for(o = 0; o < pieceCount; o++)
        // discard unused masks.
		masks.clear();
		
		// default: do not load sounds.
		boolean loadSounds = false;
		// Each clip is optional, and any one that loads enables sound. The leading slash names the
		// same root folder as the relative paths used elsewhere, because this class is in the
		// default package.
		if((url = getClass().getResource("/JiXiiData/snap.aiff")) != null) {
			try {snapSound = Applet.newAudioClip(url); if(snapSound != null) loadSounds = true;}
			catch(Exception e) {}
		} // end if((url = getClass().getResource("/JiXiiData/snap.aiff")) != null)
		if((url = getClass().getResource("/JiXiiData/stick.aiff")) != null) {
			try {stickSound = Applet.newAudioClip(url); if(stickSound != null) loadSounds = true;}
			catch(Exception e) {}
		} // end if((url = getClass().getResource("/JiXiiData/stick.aiff")) != null)
		if((url = getClass().getResource("/JiXiiData/end.aiff")) != null) {
			try {endSound = Applet.newAudioClip(url); if(endSound != null) loadSounds = true;}
			catch(Exception e) {}
		} // end if((url = getClass().getResource("/JiXiiData/end.aiff")) != null)

		// load in case of sound.
		if(loadSounds == true) {
			// Failures here are ignored, leaving soundToggle null while the clips stay loaded.
			try {
				// sound-toogle-button.
				MediaTracker tracker = new MediaTracker(new Frame());
				// The two icons use tracker IDs 0 and 1 so that both waits below cover their own
				// image.
				Image soundOnImage = toolkit.getImage(getClass().getResource(dir + "sttOn.png"));
				tracker.addImage(soundOnImage,0);
				Image soundOffImage = toolkit.getImage(getClass().getResource(dir + "sttOff.png"));
				tracker.addImage(soundOffImage,1);
				try {tracker.waitForID(0); tracker.waitForID(1);}
				catch(InterruptedException e) {};
				soundOnIcon = new ImageIcon(soundOnImage);
				soundOffIcon = new ImageIcon(soundOffImage);
				// Created selected to match soundOn; focus and border painting are turned off so
				// only the icon shows.
				soundToggle = new JToggleButton(soundOnIcon,true);
				soundToggle.setFocusPainted(false);
				soundToggle.setBorderPainted(false);
			}
			catch(Exception e) {}
		} // end if(loadSounds == true)
        // Reached only after every earlier check has passed.
        ready = true;

        return true;
    } // end of loadConfig()
    
	// ----
    // loadTiles(String)
	// ----
    private Hashtable loadTiles(String method) {
		// Returns a table of mask images keyed by name, or null when loading is interrupted or
		// fails.
		MediaTracker tracker;
		
		// classic uses its fixed set of named masks; classicV, classic+ and block use row-column
		// named masks.
		if(method.equals("classic")) return loadClassicTiles();
		if(method.equals("classicV") || method.equals("classic+") || method.equals("block")) return loadGridTiles();
        
        // Any other type, disc included, starts from the single mask p1.
        tracker = new MediaTracker(this);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
        URL url = getClass().getResource("JiXiiData/p1.png");
        Image pic = null;
        try {
            if(url != null) {
                pic = toolkit.getImage(url);
                tracker.addImage(pic,0);
                tracker.waitForID(0);
            } // end if
		} // end try
        catch(Exception e) {return null;}
        // prepare table.
        Hashtable table = new Hashtable();
        table.put("p1",pic);
        // For disc, p2 is a grey box with p1 cut out four times. With pieceWidth 60 and
        // pieceHeight 40, p1 is drawn at (30,20), (30,-20), (-30,-20) and (-30,20), each in
        // DST_OUT mode.
        if(method.equals("disc")) {
            int pw = (int)pieceWidth;
            int ph = (int)pieceHeight;
		// half-width, half-heigth
            int phw = (int)(0.5*pieceWidth);
            int phh = (int)(0.5*pieceHeight);
		// drawing
            AlphaComposite ac2 = AlphaComposite.getInstance(AlphaComposite.DST_OUT, 1.0F);
            BufferedImage pic2 = new BufferedImage(pw,ph, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D g = pic2.createGraphics();
		// set image-overlay colour
		g.setColor(overlayColor);
		// fill box
		g.fillRect(0,0,(int)pieceWidth,(int)pieceHeight);
		// After this, each drawing of p1 erases the grey wherever p1 is opaque.
		g.setComposite(ac2);
		// cut out the four quarters
		g.drawImage(pic, phw , phh , null);
		g.drawImage(pic, phw , -phh , null);
		g.drawImage(pic, -phw , -phh , null);
		g.drawImage(pic, -phw , phh , null);
		// Waiting on the tracker for pic2 runs after its drawing is complete; an interrupt
		// discards the whole table.
		tracker.addImage(pic2,1);
            try {tracker.waitForID(1);}
            catch(InterruptedException e) {
            // Discard.
				table.clear();
				table = null;
				return null;
            } // end catch
		    // plus image-overlay.
		table.put("p2",pic2);
		    // {p1,p2}
		g.dispose();	
	} // end if(method.equals("disc"))
    // Holds only p1 for non-disc types, and p1 and p2 for disc.
    return table;
} // end of loadTiles(String)
    
	// ----
    // loadClassicTiles()
	// ----
	private Hashtable loadClassicTiles() {
		// Every mask uses tracker ID 0, and the wait follows each add, so each image is complete
		// before the next is requested.
		MediaTracker tracker = new MediaTracker(this);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Hashtable table = new Hashtable();
		String iconBuf;
		
		// Fixed mask names; the pc<n> entries must use these names for the classic type.
		String[] tiles = {"pA11","pA12","pA13","pA14","pA21","pA22","pA23","pA24","pA31","pA34","pA41","pA42","pA43","pA44"};
            for(int i = 0; i < tiles.length; i++) {
                iconBuf = tiles[i];
                URL url = getClass().getResource("JiXiiData/" + iconBuf + ".png");
        	    Image pic = null;
				try {
					if(url != null) {
						pic = toolkit.getImage(url);
						tracker.addImage(pic,0);
						tracker.waitForID(0);
					} // end if(url != null)
				}
    	        catch(Exception e) {return null;}
        	    // Keys are the bare names without the .png extension.
        	    table.put(iconBuf,pic);
            } // end for
	    return table;
	} // end of loadClassicTiles()
	
	// ----
    // loadGridTiles()
	// ----
	private Hashtable loadGridTiles() {
	    // Masks are named by two-digit row and column, counting from 1: row 3, column 12 gives
	    // "0312".
	    String buff,nr,nc;
        MediaTracker tracker; 
        int trackerId = 0;
		boolean loaded = true;
		Hashtable table = new Hashtable();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image pic;
		URL url;
		for(int i = 0; i < rowCount; i++) {
		    for(int o = 0; o < columnCount; o++) {
			pic = null;
			nr = "" + (i + 1);
			nc = "" + (o + 1);
			// Numbers below 10 get a leading zero so every key has four digits.
			if(nr.length() == 1) {
			    nr = "0" + nr;
			} // end if(nr.length == 1)
			if(nc.length() == 1) {
			    nc = "0" + nc;
			} // end of(nc.length == 1)
			buff = nr + nc;
			url = getClass().getResource("JiXiiData/" + buff + ".png");
			try {
			    if(url != null) {
        			// A fresh tracker is made per image, so the growing trackerId only has to be
        			// unique within that tracker.
        			tracker = new MediaTracker(this);
				pic = toolkit.getImage(url);
				tracker.addImage(pic,trackerId);
				tracker.waitForID(trackerId);
				trackerId++;
			    } // end if(url != null)
			}
			catch(Exception e) {loaded = false; break;}
			table.put(buff,pic);
		    } // end for(o)
		} // end for(i)
		// Any exception empties and drops the table, and the method returns null.
		if(loaded == false) {table.clear(); table = null; return null;}
		else return table;
	} // en dof loadGridTiles()
	
	// ----
	// createIcon()
	// ----
	protected final ImageIcon createIcon() {
        // Packed ARGB pixels for a 16 by 16 icon, laid out row by row with a scan width of 16.
        int[] intArray = new int[] {0, 419561984, -1575726981, -1038654821, 956567577, 0, 0, 419430400, -2145628555, 201326592, 0, 0, 0, 0, 0, 0, 402784512, -1777777034, -201299012, -116554787, -1239584079, 285212672, 150994944, -1961011842, -382031363, 1964261473, 83886080, 0, 0, 0, 0, 0, -1945024914, -216824356, -14247440, -12604935, -230511365, 1124405015, -2027925645, -113003777, -13195269, -198663942, 1947812448, 83886080, 0, 0, 0, 0, -1675929209, -146427905, -11423237, -11160582, -247029533, -1205508200, -129782532, -30236173, -31682327, -12800769, -129253889, 1947879788, 33554432, 0, 0, 0, 654510091, -1574344035, -347558924, -331244834, -45372686, -12210693, -30235916, -32141847, -82014236, -1205505880, -1944103812, 2115852162, 335544320, 33554432, 0, 0, 0, 167772160, 973343246, -1340383345, -29577729, -29447689, -46947595, -31614477, -736659007, 469762048, 0, 100663296, -1758629470, 1965182574, 83886080, 0, 0, 150994944, -2027728267, -145508866, -27413260, -43928591, -46095121, -13064712, -869169723, 251658240, 0, 0, -1607440238, -160577537, 1948403554, 83886080, 486539780, -1960946305, -111428609, -26953998, -43338260, -44585231, -46422800, -28463884, -162221320, 2065581926, 436207616, 855640077, -818509111, -9453315, -194462469, 1981366106, -2129113740, -313937409, -10044166, -43272723, -43666448, -45635085, -45175822, -44322576, -27151118, -111758087, -666922287, -449340701, -31549197, -28988941, -9518850, -514940449, 268435456, 1964852323, -195249922, -10438665, -45109257, -44847631, -44191248, -44059921, -44059920, -27741707, -11882243, -12999177, -30762514, -14377224, -314923272, 1678912835, 0, 83886080, 1947681379, -196496385, -10898442, -44125456, -44059920, -44256784, -44584461, -45569291, -46817554, -30959894, -27938573, -379933460, 1560289851, 0, 0, 0, 83886080, 1981432931, -195249666, -10176780, -44256783, -44978445, -45766155, -46554384, -47474967, -29317905, -59589389, -1541056387, 1293033773, 385875968, 0, 0, 0, 83886080, 1981367395, -195643649, -11160840, -45832205, -46489104, -47343383, -13393678, -60114187, -76565015, -177557273, -126302721, -1237747030, 0, 0, 0, 0, 83886080, 1964524387, -196890881, -12671243, -47080469, -13590286, -346575636, -1725935759, -228086045, -8602387, -9848588, -178146835, 0, 0, 0, 0, 0, 83886080, 1947681119, -197876488, -13326855, -312954124, 1578315072, 956303891, -210780680, -9717002, -9912579, -413227301, 0, 0, 0, 0, 0, 0, 83886080, 1980577880, -582180897, 1662332739, 16777216, 234881024, -1557305454, -296572438, -480599594, 1880371785};
		int width = 16;
		int height = 16;
        // Color Model-Parameter.
        ColorModel colorModel = new DirectColorModel(32,16711680,65280,255,-16777216);
		// ImageProducer
		ImageProducer producer = new MemoryImageSource(width,height,colorModel,intArray,0,width);
        Image image = Toolkit.getDefaultToolkit().createImage(producer);
		return new ImageIcon(image);
    } // end of createIcon()
	
	/**
	 * Reads the stream to its end in 128-byte blocks so the CRC32 covers every byte; an
	 * IOException yields 0, which will only match an idt of 0. The stream is left open for the
	 * caller to close.
	 */
	private static long computeChecksum(InputStream in) {
		long hash = 0; CheckedInputStream cin = null;
		try { cin = new CheckedInputStream(in, new CRC32());
		byte[] buff = new byte[128]; while (cin.read(buff) >= 0) { };
		hash = cin.getChecksum().getValue(); } catch(IOException e) {hash = 0;}
		return hash;
	}
    
    // ---- Main-Method.
        public static void main(String[] arguments) {
            // Runs without a browser: the applet is constructed directly and init is not called.
            JiXiiPuzzle applet = new JiXiiPuzzle();
            // Stand-alone use is refused on these old runtimes, with a message and a non-zero
            // exit.
            if(applet.javaVersion.startsWith("1.3.") || applet.javaVersion.startsWith("1.2.") || applet.javaVersion.startsWith("1.1.")) {
                JOptionPane.showMessageDialog(applet,  "Stand-alone use not supported in java version " + applet.javaVersion,"information",JOptionPane.INFORMATION_MESSAGE);
                System.exit(1);
            } // end if(applet.javaVersion.startsWith(...))
            // preset default-bg-color
            boolean loaded = false;
            // Preset because init, which would take the host background, is not called here; bgclr
            // with alpha 0 then gives a white background.
            applet.defaultBackground = Color.white;
            try {loaded = applet.loadConfig();} catch (Exception e) {System.err.println(e);}
            // Exits on a failed load; otherwise the loaded applet is handed to a MainFrame.
            if (!loaded) System.exit(1); else new MainFrame(applet);
        } // end of main
        
}
