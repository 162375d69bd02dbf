/*
 * Forwards changes of the automatic checkbox to the board.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class AutoOptionListener implements ItemListener {
   private final ControlPanel owner;


   AutoOptionListener(ControlPanel owner) {
      this.owner = owner;
   }


   public final void itemStateChanged(ItemEvent e) {
      // Passes the checkbox component itself, looked up through the owner at the moment the event
      // fires.
      owner.board.setAnimating(owner.autoBox);
   }
}
