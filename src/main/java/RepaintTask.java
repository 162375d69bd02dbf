import java.util.TimerTask;

/**
 * A timer task that moves the board's selection on one step and then asks the board to repaint.
 */
final class RepaintTask extends TimerTask {
   private final PuzzlePanel board;


   RepaintTask(PuzzlePanel board) {
      this.board = board;
   }


   public final void run() {
      PuzzlePanel.advanceSelected(board);
      // repaint only queues a paint request; the actual drawing happens later.
      board.repaint();
   }
}
