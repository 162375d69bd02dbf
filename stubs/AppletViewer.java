/*
 * Stand-in for the applet host (a browser's plug-in or appletviewer), which Java 17 no longer has.
 * Like a page with <applet width="480" height="330">, it gives the applet a background and a size,
 * calls init() and start(), shows it, and calls stop() and destroy() when the window closes, then
 * ends as the host does once its last applet is gone.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletViewer {
   public static void main(String[] args) {
      final JiXiiPuzzle applet = new JiXiiPuzzle();
      Frame frame = new Frame("JiXiiPuzzle applet");

      // init reads the default background from the host before anything is shown.
      frame.setBackground(Color.white);
      frame.add(applet);
      applet.setSize(480, 330);
      applet.init();
      applet.start();
      frame.pack();
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            applet.stop();
            applet.destroy();
            System.exit(0);
         }
      });
      frame.setVisible(true);
   }
}
