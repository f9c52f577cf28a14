// Stand-in for the game's window: a plain Swing frame that shows the frames the stand-in client
// records and feeds it the mouse and keyboard. It is not Minecraft's own window.
package net.minecraft.client.main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class GameWindow {
    private static final long FRAME_NANOS = 50_000_000L;

    private final Minecraft mc;
    private final JPanel panel;
    private JFrame frame;
    private volatile List<GuiGraphicsExtractor.Op> ops = List.of();
    private volatile boolean closed;
    private volatile int mouseX, mouseY;

    private GameWindow(Minecraft mc) {
        this.mc = mc;
        this.panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                GuiPainter.paint((Graphics2D) g, ops, mc.getTextureManager());
            }
        };
    }

    /**
     * Opens the window and runs the game loop on the calling thread at about 20 frames a second
     * until the window is closed or the client stops; then the JVM exits with status 0.
     */
    public static void run(Minecraft mc) {
        GameWindow w = new GameWindow(mc);
        try {
            SwingUtilities.invokeAndWait(w::open);
            while (!w.closed && mc.isRunning()) {
                long start = System.nanoTime();
                w.ops = mc.runFrame(w.mouseX, w.mouseY).ops();
                w.panel.repaint();
                long left = FRAME_NANOS - (System.nanoTime() - start);
                if (left > 0) Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not open the stand-in window", e.getCause());
        } finally {
            // A failing frame still closes the window, so the JVM can end with the error.
            w.dispose();
        }
        System.exit(0);
    }

    private void dispose() {
        try {
            SwingUtilities.invokeAndWait(() -> { if (frame != null) frame.dispose(); });
        } catch (InterruptedException | InvocationTargetException e) {
            // The JVM is about to end anyway; an undisposed window goes with it.
        }
    }

    /** Builds the frame on the Swing thread; every input event is handed to the game thread. */
    private void open() {
        panel.setPreferredSize(new Dimension(mc.getWindow().getScreenWidth(), mc.getWindow().getScreenHeight()));
        panel.setBackground(Color.BLACK);
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A click into the window gives it the keyboard, as in the game.
                panel.requestFocusInWindow();
                button(e, true);
            }

            @Override public void mouseReleased(MouseEvent e) { button(e, false); }
            @Override public void mouseMoved(MouseEvent e) { move(e); }
            @Override public void mouseDragged(MouseEvent e) { move(e); }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                double x = gui(e.getX()), y = gui(e.getY()), amount = -e.getPreciseWheelRotation();
                mc.execute(() -> mc.onScroll(x, y, amount));
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int code = e.getKeyCode();
                mc.execute(() -> mc.onKey(code));
            }

            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (c != KeyEvent.CHAR_UNDEFINED) mc.execute(() -> mc.onChar(c));
            }
        });

        frame = new JFrame("Minecraft (stand-in)");
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) { closed = true; }
        });
        frame.setFocusTraversalKeysEnabled(false);
        frame.setResizable(false);
        frame.setContentPane(panel);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        panel.requestFocusInWindow();
    }

    private double gui(int pixels) {
        return (double) pixels / mc.getWindow().getGuiScale();
    }

    /** Swing's buttons 1, 2 and 3 are left, middle and right; the game numbers them 0, 2 and 1. */
    private void button(MouseEvent e, boolean pressed) {
        int b = switch (e.getButton()) {
            case MouseEvent.BUTTON1 -> 0;
            case MouseEvent.BUTTON3 -> 1;
            case MouseEvent.BUTTON2 -> 2;
            default -> -1;
        };
        if (b < 0) return;
        double x = gui(e.getX()), y = gui(e.getY());
        mouseX = (int) x;
        mouseY = (int) y;
        mc.execute(() -> mc.onMouseButton(x, y, b, pressed));
    }

    private void move(MouseEvent e) {
        double x = gui(e.getX()), y = gui(e.getY());
        mouseX = (int) x;
        mouseY = (int) y;
        mc.execute(() -> mc.onMouseMove(x, y));
    }
}
