/*
 * Forwards changes of the ghost checkbox to the board.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class GhostOptionListener implements ItemListener {
   private final ControlPanel owner;


   GhostOptionListener(ControlPanel owner) {
      this.owner = owner;
   }


   public final void itemStateChanged(ItemEvent e) {
      // Passes the checkbox component itself, read from the owner when the event fires.
      owner.board.setGhost(owner.ghostBox);
   }
}
