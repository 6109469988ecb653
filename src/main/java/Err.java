import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// small window that shows an error message, closed by its close box
public class Err extends Frame {

  public Err(String message) {
    super("Error");
    addWindowListener(
        new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            dispose();
          }
        });
    add(new Label(message), "Center");
    pack();
    setLocation(100, 100);
    setVisible(true);
  }
}
