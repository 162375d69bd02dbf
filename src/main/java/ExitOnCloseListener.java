/*
 * On window close, clears the controls and the board groups, then ends the JVM with status 0.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter {
   private final MainFrame frame;


   ExitOnCloseListener(MainFrame frame) {
      this.frame = frame;
   }


   public final void windowClosing(WindowEvent e) {
      // controlPanel is already set when this runs, because MainFrame adds this listener after
      // creating the panel.
      frame.controlPanel.clearComponents();
      if (null != frame.board) {
         frame.board.clearGroups();
      }
      System.exit(0);
   }
}
