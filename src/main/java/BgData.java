import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.StringTokenizer;

/**
 * A transcriptome table from lib/primopro/pstatdata: whitespace-separated pairs of an 8-base
 * motif and its level, 1 to 3. A table that can't be read is reported and gives no motifs.
 */
public class BgData {
  private String[] data = new String[0];

  public BgData(String species) {
    File file = new File(new File(new File("lib", "primopro"), "pstatdata"), species);
    try {
      StringTokenizer st = new StringTokenizer(Files.readString(file.toPath()));
      data = new String[st.countTokens()];
      for (int i = 0; i < data.length; i++) {
        data[i] = st.nextToken();
      }
    } catch (IOException e) {
      new Err("Cannot read " + file + ": " + e);
    }
  }

  public String[] getData() {
    return data;
  }
}
