/*
 * Forwards the scatter button to the board's scramble, the same call used when the main window
 * first opens.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ScatterListener implements ActionListener {
   private final ControlPanel owner;


   ScatterListener(ControlPanel owner) {
      this.owner = owner;
   }


   public final void actionPerformed(ActionEvent e) {
      owner.board.scramble();
   }
}
