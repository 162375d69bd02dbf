import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Ignores the event and hands the auto checkbox itself to the board.
 */
final class FirstOptionListener implements ItemListener {
   private final ControlPanel owner;


   FirstOptionListener(ControlPanel owner) {
      this.owner = owner;
   }


   public final void itemStateChanged(ItemEvent e) {
      owner.board.setAnimating(owner.autoBox);
   }
}
