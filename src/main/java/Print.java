import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

// prints a text through the platform print dialog, a printed line for each line of the text
public class Print implements Printable {
  private final Font font = new Font("Monospaced", Font.PLAIN, 8);
  private String[] lines;

  public Print(String text) {
    lines = text.split("\n", -1);
    // tabs become spaces up to the next multiple of 8, so the columns stay aligned
    for (int i = 0; i < lines.length; i++) {
      StringBuffer buf = new StringBuffer();
      for (int k = 0; k < lines[i].length(); k++) {
        char c = lines[i].charAt(k);
        if (c == '\t') {
          do {
            buf.append(' ');
          } while (buf.length() % 8 != 0);
        } else {
          buf.append(c);
        }
      }
      lines[i] = buf.toString();
    }

    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable(this);
    // a cancelled dialog prints nothing
    if (job.printDialog()) {
      try {
        job.print();
      } catch (PrinterException e) {
        new Err("Print error: " + e);
      }
    }
  }

  public int print(Graphics g, PageFormat pf, int page) {
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    int perPage = (int)(pf.getImageableHeight() / fm.getHeight());
    if (page * perPage >= lines.length) {
      return NO_SUCH_PAGE;
    }
    int y = (int)pf.getImageableY() + fm.getAscent();
    for (int i = page * perPage; i < lines.length && i < (page + 1) * perPage; i++) {
      g.drawString(lines[i], (int)pf.getImageableX(), y);
      y += fm.getHeight();
    }
    return PAGE_EXISTS;
  }
}
