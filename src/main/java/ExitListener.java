/*
 * Forwards the Exit menu item to the main frame's shutdown routine.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitListener implements ActionListener {
   private final MainFrame frame;


   ExitListener(MainFrame frame) {
      this.frame = frame;
   }


   public final void actionPerformed(ActionEvent e) {
      frame.exitApp();
   }

}
