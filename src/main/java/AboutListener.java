/*
 * Forwards a menu action to the main frame, which shows the About window.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutListener implements ActionListener {
   private final MainFrame frame;


   AboutListener(MainFrame frame) {
      this.frame = frame;
   }


   public final void actionPerformed(ActionEvent e) {
      frame.showAbout();
   }

}
