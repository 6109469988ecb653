import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Arrays;

// prints a text through the platform print dialog, a printed line for each line of the text
public class Print implements Printable {
  private final Font font = new Font("Monospaced", Font.PLAIN, 8);
  private String[] lines;

  public Print(String text) {
    lines = text.split("\n", -1);
    // tabs become spaces: each column is as wide as its widest cell plus two, so the columns stay
    // aligned
    int[] width = new int[0];
    for (int i = 0; i < lines.length; i++) {
      String[] cells = lines[i].split("\t", -1);
      if (cells.length > width.length) {
        width = Arrays.copyOf(width, cells.length);
      }
      for (int c = 0; c < cells.length - 1; c++) {
        width[c] = Math.max(width[c], cells[c].length() + 2);
      }
    }
    for (int i = 0; i < lines.length; i++) {
      String[] cells = lines[i].split("\t", -1);
      StringBuffer buf = new StringBuffer(cells[0]);
      int end = 0;
      for (int c = 1; c < cells.length; c++) {
        end += width[c - 1];
        while (buf.length() < end) {
          buf.append(' ');
        }
        buf.append(cells[c]);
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
