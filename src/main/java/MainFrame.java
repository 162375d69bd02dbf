/*
 * Sizes the main window from the puzzle image, then checks at run time whether the macOS
 * application API classes are present. It puts the board in the centre and the control panel above
 * it. About and Quit are set up either through the macOS application menu or through an in-window
 * menu bar, and both exit paths clear the controls and the board groups.
 */
import com.apple.eawt.Application;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

final class MainFrame extends JFrame {
   PuzzlePanel          board;
   ControlPanel         controlPanel;
   protected AboutFrame aboutFrame;
   private JiXiiPuzzle  puzzle = null;


   public MainFrame(JiXiiPuzzle puzzle) {
      super("");

      // adjust app dimensions if needed
      int frameWidth  = puzzle.imageWidth + 160, 
          frameHeight = puzzle.imageHeight + 50;

      // Example: a 400x300 image gives 560 by 390 here. Without macOS the menu bar adds 22, and
      // setSize adds another 22, for 560 by 434.
      frameHeight += 40;

      // Each probe runs only if the previous one succeeded; any missing class turns off isMacOs,
      // so the Apple API below is not called.
      if (puzzle.isMacOs) {
         try {
            Class.forName("com.apple.eawt.Application");
         } catch (ClassNotFoundException ex) {
            puzzle.isMacOs = false;
         }

         if (puzzle.isMacOs) {
            try {
               Class.forName("com.apple.eawt.ApplicationListener");
            } catch (ClassNotFoundException ex) {
               puzzle.isMacOs = false;
            }
         }

         if (puzzle.isMacOs) {
            try {
               Class.forName("com.apple.eawt.ApplicationEvent");
            } catch (ClassNotFoundException ex) {
               puzzle.isMacOs = false;
            }
         }
      }

      if (frameWidth <= 150) {
         frameWidth = 600;
      }

      if (frameHeight <= 100) {
         frameHeight = 400;
      }

      // The puzzle gets a size before the board is built from it.
      if (puzzle.getSize().width <= 0 || puzzle.getSize().height <= 0) {
         puzzle.setSize(frameWidth, frameHeight);
      }   

      this.puzzle = puzzle;
      board = new PuzzlePanel(this.puzzle);

      if (!puzzle.isMacOs) {
         frameHeight += 22;  // room for the in-window menu bar
      }

      setSize(frameWidth, (frameHeight + 22));
      getContentPane().add("Center", board);
      // The control panel needs the board to exist first, because its constructor reads the
      // board's background and attaches itself to the board.
      getContentPane().add("North", (controlPanel = new ControlPanel(this.puzzle, board)));
      setTitle(puzzle.title);
      aboutFrame = new AboutFrame(puzzle);

      // set up the About and Quit entries
      if (puzzle.isMacOs) {
         Application app = Application.getApplication();

         // hide 'Preferences' item
         app.setEnabledPreferencesMenu(false);
         // create listener for About and Quit items
         app.addApplicationListener(new MacAppListener(this));
      } else {
         JMenuBar   menuBar = new JMenuBar();
         setJMenuBar(menuBar);

         JMenu      appMenu = new JMenu("JiXiiPuzzle");
         JMenuItem  aboutItem = new JMenuItem("About JiXiiPuzzle");
         JMenuItem  quitItem = new JMenuItem("Exit");

         aboutItem.addActionListener(new AboutListener(this));
         quitItem.addActionListener(new ExitListener(this));

         appMenu.add(aboutItem);
         appMenu.addSeparator();
         appMenu.add(quitItem);

         menuBar.add(appMenu);
      }

      addWindowListener(new ExitOnCloseListener(this));
      board.scramble();
      setVisible(true);
      // Labels are fitted after setVisible, once layout has given the controls real widths.
      controlPanel.fitLabels(puzzle);
      validate();
   }


   public final void showAbout() {
      aboutFrame.setResizable(false);
      aboutFrame.setVisible(true);
   }


   public final void exitApp() {
      controlPanel.clearComponents();

      if (null != board) {
         board.clearGroups();
      }

      System.exit(0);
   }
}
