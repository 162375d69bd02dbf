import java.awt.EventQueue;
import java.awt.event.WindowEvent;

import javax.swing.JMenuItem;

/**
 * Child-JVM entry for the exit tests: starts the program as main does, then leaves it through the
 * menu's Exit, the close box or the Mac Quit. Exits 3 if the program is still running 20 s later.
 */
public class ExitProbe {
   public static void main(String[] args) throws Exception {
      MainFrame frame = Harness.start().frame;
      EventQueue.invokeLater(() -> {
         try {
            if (args[0].equals("menu")) {
               ((JMenuItem) frame.getJMenuBar().getMenu(0).getMenuComponent(2)).doClick();
            } else if (args[0].equals("close")) {
               frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            } else {
               new MacAppListener(frame).handleQuit(Harness.macEvent(frame));
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      Thread.sleep(20000);
      System.exit(3);
   }
}
