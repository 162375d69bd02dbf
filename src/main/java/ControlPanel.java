/*
 * Builds the puzzle's toolbar: optional ghost and automatic checkboxes, a scatter button and an
 * optional sound toggle. Each control is wired to a listener that forwards to the board. The
 * constructor decides the layout and which controls exist from the puzzle's text fields, and
 * records a fits flag for each control. Once the window is shown, fitLabels uses those flags to
 * widen controls whose text is wider than the control. clearComponents removes the three main
 * controls at exit.
 */
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Panel;

import javax.swing.JButton;
import javax.swing.JCheckBox;

final class ControlPanel extends Panel {
   JCheckBox ghostBox;
   protected JCheckBox  autoBox;
   private JButton      scatterButton;
   PuzzlePanel          board;   
   private boolean      ghostFits    = false;
   private boolean      autoFits     = false;
   private boolean      scatterFits  = false;
   private boolean      oldJava      = false;


   /**
    * Must run after the frame is visible, when the controls have real widths. For each control
    * whose fits flag is set, old Java versions get the fixed 13-point font. Newer versions measure
    * the text in the control's current font and, if the control is not wider than the text, widen
    * it to the text width plus 18. For example, text 60 pixels wide in a 50-pixel box becomes 78.
    */
   protected final void fitLabels(JiXiiPuzzle puzzle) {
      final Font defaultFont = new Font("Osaka", Font.PLAIN, 13);
      Font f, defaultSmallFont = defaultFont;
      String text;
      int width = 13;

      // ghostFits can only be true when hintButtonText was given, so ghostBox exists whenever this
      // branch runs.
      if (puzzle.hintOption > 0 && ghostFits) {
         if (oldJava) {
            if (null == defaultSmallFont) {
               ghostBox.setText("Ghost Image");
            } else {
               ghostBox.setFont(defaultSmallFont);
            }
         } else {
            text = ghostBox.getText();
            f = ghostBox.getFont();

            if (null != text && null != f) {
               FontMetrics fm = ghostBox.getFontMetrics(f);
   
               width = fm.stringWidth(text);
   
               if (ghostBox.getWidth() <= width) {
                  ghostBox.setSize((width + 18), ghostBox.getHeight());
               }
            }
         }
      }

      if (puzzle.autoOption > 0 && autoFits) {
         if (oldJava) {
            if (null == defaultSmallFont) {
               autoBox.setText("Automatic");
            } else {
               autoBox.setFont(defaultSmallFont);
            }
         } else {
            text = autoBox.getText();
            f = autoBox.getFont();
   
            if (null != text && null != f) {
               FontMetrics fm = autoBox.getFontMetrics(f);
   
               width = fm.stringWidth(text);
   
               if (autoBox.getWidth() <= width) {
                  autoBox.setSize((width + 18), autoBox.getHeight());
               }
            }
         }
      }

      // scatterButton always exists, because the constructor creates a default one when no text is
      // given.
      if (scatterFits) {
         if (oldJava) {
            if (null == defaultSmallFont) {
               scatterButton.setText("Scatter");
            } else {
               scatterButton.setFont(defaultSmallFont);
            }
         } else {
            text = scatterButton.getText();
            f = scatterButton.getFont();
   
            if (null != text && null != f) {
               FontMetrics fm = scatterButton.getFontMetrics(f);
   
               width = fm.stringWidth(text);
   
               if (scatterButton.getWidth() <= width) {
                  scatterButton.setSize((width + 18), scatterButton.getHeight());
               }
            }
         }
      }

      this.validate();
   }


   public ControlPanel(JiXiiPuzzle puzzle, PuzzlePanel board) {
      FlowLayout fl;

      // The controls are left-aligned when neither checkbox will be added and centred otherwise;
      // 18 and 5 are the horizontal and vertical gaps.
      if (null == puzzle.hintButtonText && null == puzzle.autoButtonText) {
         fl = new FlowLayout(FlowLayout.LEFT, 18, 5);
      } else {
         fl = new FlowLayout(FlowLayout.CENTER, 18, 5);
      }

      this.setLayout(fl);
      this.board = board;
      this.setBackground(this.board.getPuzzleBackground());

      // Only the prefix of the version string is checked: 1.1, 1.2 and 1.3 count as old.
      oldJava = (puzzle.javaVersion.startsWith("1.3") ||
                 puzzle.javaVersion.startsWith("1.2") ||
                 puzzle.javaVersion.startsWith("1.1"));


      if (null != puzzle.hintButtonText) {
         // The flag is set when the label has at most half the option value in characters, rounded
         // up. With hintOption 9, ceil(4.5) = 5, so a label of five characters or fewer qualifies.
         if (puzzle.hintButtonText.length() <=
             (int) Math.ceil(puzzle.hintOption * 0.5)) {
            ghostFits = true;
         }

         ghostBox = new JCheckBox(puzzle.hintButtonText, false);
         ghostBox.setForeground(puzzle.outlineColor);
         ghostBox.setFocusPainted(false);
         ghostBox.addItemListener(new GhostOptionListener(this));
         this.add(ghostBox);
      }

      if (null != puzzle.autoButtonText) {
         if (puzzle.autoButtonText.length() <=
             (int) Math.ceil(puzzle.autoOption * 0.5)) {
            autoFits = true;
         }

         autoBox = new JCheckBox(puzzle.autoButtonText, false);
         autoBox.setForeground(puzzle.outlineColor);
         autoBox.setFocusPainted(false);
         autoBox.addItemListener(new AutoOptionListener(this));
         this.add(autoBox);
      }

      if (null != puzzle.newButtonText) {
         if (puzzle.newButtonText.length() <=
             (int) Math.ceil(puzzle.newButtonLabelLength * 0.5)) {
            scatterFits = true;
         }

         scatterButton = new JButton(puzzle.newButtonText);
      } else {
         scatterButton = new JButton("Scatter");
      }

      scatterButton.setForeground(puzzle.blockColor);
      scatterButton.addActionListener(new ScatterListener(this));
      this.add(scatterButton);

      // The toggle is added only when both icons are present, and soundAvailable is set on the
      // puzzle as a side effect.
      if (null != puzzle.soundOnIcon && null != puzzle.soundOffIcon) {
         puzzle.soundAvailable = true;
         puzzle.soundToggle.addItemListener(new SoundOptionListener(this));
         this.add(puzzle.soundToggle);
      }

      // The board is told about this panel only after every control has been added.
      this.board.attachToolbar(this);
   }


   /**
    * Revalidating after each resize lets the flow layout rewrap the controls to the new width.
    */
   public final void setSize(int width, int height) {
      super.setSize(width, height);
      this.validate();
   }


   /**
    * Removes and nulls the ghost box, automatic box and scatter button; the sound toggle stays in
    * place.
    */
   public final void clearComponents() {
      if (null != ghostBox) {
         this.remove(ghostBox);
         ghostBox = null;
      }

      if (null != autoBox) {
         this.remove(autoBox);
         autoBox = null;
      }

      if (null != scatterButton) {
         this.remove(scatterButton);
         scatterButton = null;
      }
   }
}
