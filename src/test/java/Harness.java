import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.apple.eawt.ApplicationEvent;

/**
 * Test helper: starts the standalone program as main does, drives the board with mouse events on
 * the event thread, and reads the board's private state.
 */
final class Harness {
   final MainFrame frame;
   final JiXiiPuzzle puzzle;
   final PuzzlePanel board;

   /** An audio clip that only counts its plays. */
   static final class CountingClip implements AudioClip {
      int plays;
      public void play() { plays++; }
      public void loop() { }
      public void stop() { }
   }

   Harness(MainFrame frame, JiXiiPuzzle puzzle, PuzzlePanel board) {
      this.frame = frame;
      this.puzzle = puzzle;
      this.board = board;
   }

   static Harness start() throws Exception {
      JiXiiPuzzle.main(new String[0]);
      idle();
      for (Frame f : Frame.getFrames()) {
         if (f instanceof MainFrame && f.isDisplayable()) {
            MainFrame mf = (MainFrame) f;
            return new Harness(mf, (JiXiiPuzzle) get(mf, "puzzle"), mf.board);
         }
      }
      throw new AssertionError("no MainFrame opened");
   }

   void close() throws Exception {
      if (get(board, "timer") != null) onEdt(() -> { frame.controlPanel.autoBox.setSelected(false); return null; });
      onEdt(() -> { frame.aboutFrame.dispose(); frame.dispose(); return null; });
   }

   static void idle() throws Exception {
      for (int i = 0; i < 3; i++) {
         EventQueue.invokeAndWait(() -> { });
         Thread.sleep(30);
      }
   }

   static <T> T onEdt(Callable<T> task) throws Exception {
      List<T> out = new ArrayList<>();
      List<Exception> err = new ArrayList<>();
      EventQueue.invokeAndWait(() -> {
         try { out.add(task.call()); } catch (Exception e) { err.add(e); }
      });
      if (!err.isEmpty()) throw err.get(0);
      return out.get(0);
   }

   /** The Mac event's constructor is package-private; the system creates it on a Mac. */
   static ApplicationEvent macEvent(Object source) throws Exception {
      Constructor<ApplicationEvent> c = ApplicationEvent.class.getDeclaredConstructor(Object.class);
      c.setAccessible(true);
      return c.newInstance(source);
   }

   static Object get(Object o, String name) throws Exception {
      return field(o.getClass(), name).get(o);
   }

   static void set(Object o, String name, Object value) throws Exception {
      field(o.getClass(), name).set(o, value);
   }

   private static Field field(Class<?> c, String name) throws Exception {
      for (; c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
         } catch (NoSuchFieldException e) {
            // look in the superclass
         }
      }
      throw new NoSuchFieldException(name);
   }

   static Object call(Object o, String name, Object... args) throws Exception {
      for (Method m : o.getClass().getDeclaredMethods()) {
         if (m.getName().equals(name) && m.getParameterCount() == args.length) {
            m.setAccessible(true);
            return m.invoke(o, args);
         }
      }
      throw new NoSuchMethodException(name);
   }

   int boardInt(String name) throws Exception {
      return (Integer) get(board, name);
   }

   int[] placedFlags() throws Exception {
      return (int[]) get(board, "placedFlags");
   }

   int placedCount() throws Exception {
      return boardInt("placedCount");
   }

   int slotX(int piece) throws Exception {
      return puzzle.tileX[piece] + boardInt("originX");
   }

   int slotY(int piece) throws Exception {
      return puzzle.tileY[piece] + boardInt("originY");
   }

   /** Puts a loose piece at a place of the test's choosing, as scramble would. */
   void lay(int piece, int x, int y) {
      puzzle.originalX[piece] = x;
      puzzle.originalY[piece] = y;
   }

   /** Presses on the middle of a piece, drags it so that its corner lands on (x, y), releases. */
   void drag(int piece, int x, int y) throws Exception {
      int gx = puzzle.tileWidth[piece] / 2, gy = puzzle.tileHeight[piece] / 2;
      mouse(MouseEvent.MOUSE_PRESSED, puzzle.originalX[piece] + gx, puzzle.originalY[piece] + gy);
      mouse(MouseEvent.MOUSE_DRAGGED, x + gx, y + gy);
      mouse(MouseEvent.MOUSE_RELEASED, x + gx, y + gy);
   }

   /** Moves a loose piece to a free spot, then drags it onto its slot. */
   void snap(int piece) throws Exception {
      lay(piece, 150, 150);
      drag(piece, slotX(piece), slotY(piece));
   }

   void mouse(int id, int x, int y) throws Exception {
      int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
      onEdt(() -> {
         board.dispatchEvent(new MouseEvent(board, id, System.currentTimeMillis(), mods, x, y, 1, false,
                                            MouseEvent.BUTTON1));
         return null;
      });
   }

   /** What the component's update draws, as AWT calls it on a repaint. */
   static BufferedImage render(Component c) throws Exception {
      return onEdt(() -> {
         BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
         Graphics g = img.createGraphics();
         c.update(g);
         g.dispose();
         return img;
      });
   }

   static List<Component> all(Container c) {
      List<Component> out = new ArrayList<>();
      for (Component child : c.getComponents()) {
         out.add(child);
         if (child instanceof Container) out.addAll(all((Container) child));
      }
      return out;
   }

   /** Runs a main class in a child JVM on this classpath, with extra entries first; returns exit code and output. */
   static String[] runChild(String firstOnClassPath, String mainClass, String... args) throws Exception {
      List<String> cmd = new ArrayList<>();
      cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
      cmd.add("-cp");
      String cp = System.getProperty("java.class.path");
      cmd.add(firstOnClassPath == null ? cp : firstOnClassPath + File.pathSeparator + cp);
      cmd.add(mainClass);
      for (String a : args) cmd.add(a);
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      if (!p.waitFor(60, TimeUnit.SECONDS)) {
         p.destroyForcibly();
         throw new AssertionError("child JVM did not end: " + cmd);
      }
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return new String[] {String.valueOf(p.exitValue()), out};
   }
}
