/*
 * Builds a fixed-size About window from the puzzle's image, title, two info lines and image
 * credit. A later action event hides the window again.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

final class AboutFrame extends JFrame implements ActionListener {
   /**
    * Both start null and are filled in the constructor: imageIcon comes from the puzzle, and
    * scaledIcon is the source image shrunk to 64 pixels high.
    */
   private ImageIcon scaledIcon = null, imageIcon = null;

 
   public AboutFrame(JiXiiPuzzle puzzle) {
      super("");
      JDialog about = new JDialog(this);

      setResizable(false);

      Font largeBoldFont = new Font("Lucida Grande", Font.BOLD, 14),
           smallBoldFont = new Font("Lucida Grande", Font.BOLD, 10),
           smallFont     = new Font("Lucida Grande", Font.PLAIN, 10);

      getContentPane().setLayout(new BorderLayout(5, 5));

      if (null == imageIcon) {
         imageIcon = puzzle.createIcon();
      }

      if (null == scaledIcon) {
         Image img;
         int width = puzzle.sourceImage.getWidth(null),
             height = 64;

         // Keeps the aspect ratio at 64 pixels high by multiplying before the integer division, so
         // precision is not lost. For example, a 400x300 source gives 64*400/300 = 85 pixels wide.
         width = (height * width) / (puzzle.sourceImage.getHeight(null));

         img = puzzle.sourceImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
         scaledIcon = new ImageIcon(img);         
      }

      if (null != scaledIcon) {
         JLabel lbl = new JLabel(scaledIcon);
         JPanel onePanel = new JPanel();

         onePanel.add(lbl);
         getContentPane().add(onePanel, "Center");
      }

      // The four rows are an empty spacer, the title, the first info line and the credit, stacked
      // at the top of the window.
      JPanel twoPanel = new JPanel(new GridLayout(4, 1)),
             labelPanel = null;
      JLabel labelSpacer = new JLabel(""),
             title = new JLabel(puzzle.title),
             info = new JLabel(puzzle.appInfoLines[0]),
             credit = new JLabel("Image \u00A9" + puzzle.credit);   // "Copyright symbol + credit"
 
      title.setFont(largeBoldFont);
      title.setHorizontalAlignment(SwingConstants.CENTER);
      info.setFont(smallFont);
      info.setHorizontalAlignment(SwingConstants.CENTER);
      credit.setFont(smallBoldFont);
      credit.setHorizontalAlignment(SwingConstants.CENTER);
 
      twoPanel.add(labelSpacer);
      twoPanel.add(title);
      twoPanel.add(info);
      twoPanel.add(credit);

      getContentPane().add(twoPanel, "North");

      JLabel bottomSpacer = new JLabel("");
      // The second info line is drawn beside the app icon, and the empty label fills the second
      // grid row below it.
      JLabel label = new JLabel(puzzle.appInfoLines[1],
                                imageIcon, SwingConstants.CENTER);
      label.setFont(smallBoldFont);
      labelPanel = new JPanel(new GridLayout(2, 1));
      labelPanel.add(label);
      labelPanel.add(bottomSpacer);

      getContentPane().add(labelPanel, "South");

      // The explicit size set after pack replaces the packed size, so the window is always 280 by
      // 220 at screen position 350,200.
      pack();
      setLocation(350, 200);
      setSize(280, 220);
   }

 
   /**
    * The window is hidden rather than disposed, so the same instance can be shown again.
    */
   public final void actionPerformed(ActionEvent e) {
      setVisible(false);
   }
}
