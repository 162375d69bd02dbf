/*
 * Hooks the macOS application menu: About shows the frame's own About window, and Quit runs the
 * frame's exit routine.
 */
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

final class MacAppListener extends ApplicationAdapter {
   private final MainFrame frame;


   MacAppListener(MainFrame frame) {
      this.frame = frame;
   }


   public final void handleAbout(ApplicationEvent e) {
      // Marking the About event handled comes before showing the window.
      e.setHandled(true);
      frame.showAbout();
   }


   public final void handleQuit(ApplicationEvent e) {
      // The Quit event is left unhandled; exitApp ends the JVM itself.
      e.setHandled(false);
      frame.exitApp();
   }
}
