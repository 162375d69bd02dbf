import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Ignores the event and hands the ghost checkbox itself to the board.
 */
final class SecondOptionListener implements ItemListener {
   private final ControlPanel owner;


   SecondOptionListener(ControlPanel owner) {
      this.owner = owner;
   }


   public final void itemStateChanged(ItemEvent e) {
      owner.board.setGhost(owner.ghostBox);
   }
}
