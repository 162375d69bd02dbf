/*
 * Forwards changes of the sound toggle to the board.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SoundOptionListener implements ItemListener {
   private final ControlPanel owner;


   SoundOptionListener(ControlPanel owner) {
      this.owner = owner;
   }


   public final void itemStateChanged(ItemEvent e) {
      // Passes ItemEvent.SELECTED or DESELECTED as the new sound state.
      owner.board.setSoundOn(e.getStateChange());
   }
}
