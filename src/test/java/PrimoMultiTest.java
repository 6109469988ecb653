/*
 * Runs PrimoMulti end to end without a person at the screen: each test builds and initialises a
 * fresh instance, feeds it a seeded random sequence, sets its controls through reflection, presses
 * its buttons with synthetic action events and parses the tab-separated text that getResult
 * returns. Helpers compute what the output must match: reverse complements, G/C counts and the
 * 2-per-base plus 2-per-G/C Tm. Searches run while the test thread polls, so go() waits on the
 * result text rather than on a return value. tearDown stops any search and disposes every frame,
 * Err windows included, so no state carries into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives PrimoMulti as init() joins it; load(File) and save(File) stand for the file dialogs.
public class PrimoMultiTest {
  private PrimoMulti p;

  /**
   * A new PrimoMulti per test keeps loaded text, ticked boxes and results from leaking between
   * tests.
   */
  @Before
  public void setUp() {
    p = new PrimoMulti();
    p.init();
  }

  @After
  public void tearDown() throws Exception {
    p.stopSearching();
    // Frame.getFrames lists every frame the application made, so this also closes Err windows and
    // frames opened by main or execute.
    for (Frame f : Frame.getFrames()) {
      f.dispose();
    }
  }

  /**
   * Reads a private field by its name, so renaming a field in PrimoMulti breaks the tests only
   * when they run, not when they compile.
   */
  private Object field(String name) throws Exception {
    Field f = PrimoMulti.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(p);
  }

  private void tick(String box, boolean on) throws Exception {
    ((Checkbox)field(box)).setState(on);
  }

  private static void press(Button b) {
    // dispatchEvent hands the event to the button on this thread, so its listeners run without a
    // visible window or a real click.
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
  }

  // a made-up sequence of n bases
  private static String seq(long seed, int n) {
    // A fixed seed gives the same bases on every run, so seq(3, 300) is the same query in every
    // test that uses it.
    Random r = new Random(seed);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < n; i++) {
      sb.append("ACGT".charAt(r.nextInt(4)));
    }
    return sb.toString();
  }

  private static String rc(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = s.length() - 1; i >= 0; i--) {
      // Reads from the 3' end and swaps each base for its partner, e.g. ACG becomes CGT; a
      // character outside ACGT would make indexOf return -1 and throw.
      sb.append("TGCA".charAt("ACGT".indexOf(s.charAt(i))));
    }
    return sb.toString();
  }

  private void load(String text) throws Exception {
    File f = File.createTempFile("seq", ".txt");
    f.deleteOnExit();
    Files.writeString(f.toPath(), text);
    p.load(f);
  }

  // presses Go and waits for the result
  private String go() throws Exception {
    press((Button)field("bn1"));
    // Polls every 20 ms for up to 60 s; after that it returns whatever text is there, even a
    // "Searching" one.
    long end = System.currentTimeMillis() + 60000;
    while (p.getResult().startsWith("Searching") && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    return p.getResult();
  }

  // the tab-separated primer lines of a result: direction, 5' position, Tm, sequence
  private static List<String[]> rows(String result, String direction) {
    List<String[]> rows = new ArrayList<String[]>();
    for (String line : result.split("\n")) {
      if (line.startsWith(direction)) {
        rows.add(line.split("\t"));
      }
    }
    return rows;
  }

  private static int gc(String s) {
    int n = 0;
    for (char c : s.toCharArray()) {
      if (c == 'G' || c == 'C') {
        n++;
      }
    }
    return n;
  }

  @Test
  public void startShowsTheWindowOnlyForItsArgument() {
    PrimoMulti.main(new String[0]);
    // Neither an empty argument list nor another argument may leave a visible frame.
    PrimoMulti.main(new String[] {"something else"});
    for (Frame f : Frame.getFrames()) {
      assertFalse(f.isVisible());
    }
    PlugInI plugIn = new PlugInMulti();
    // Going through PlugInI.execute must show a frame with the exact title whose first child is a
    // PrimoMulti.
    plugIn.execute();
    boolean shown = false;
    for (Frame f : Frame.getFrames()) {
      shown |= f.isVisible() && f.getTitle().equals("Primo Multiplex 3.4")
          && f.getComponent(0) instanceof PrimoMulti;
    }
    assertTrue(shown);
  }

  @Test
  public void forwardPrimersKeepTheRangeGcEndAndTm() throws Exception {
    String query = seq(3, 300);
    load(query);
    tick("ch6", false);
    List<String[]> rows = rows(go(), "Forward");
    assertFalse(rows.isEmpty());
    for (String[] r : rows) {
      String primer = r[3];
      int pos = Integer.parseInt(r[1]);
      // The position column is the 0-based index where the primer starts in the query.
      assertEquals(pos, query.indexOf(primer));
      assertTrue(pos + primer.length() < 100);
      // Worked example: a 20-mer with 12 G or C gives 40 + 24 = 64 and a G/C share of 1200 / 20 =
      // 60, both inside the bounds checked below.
      int tm = 2 * primer.length() + 2 * gc(primer);
      assertEquals(tm, Integer.parseInt(r[2]));
      assertTrue(tm >= 64 && tm <= 66);
      int pgc = gc(primer) * 100 / primer.length();
      assertTrue(pgc >= 56 && pgc <= 64);
      assertTrue(primer.endsWith("G") || primer.endsWith("C"));
    }
  }

  @Test
  public void reversePrimersComeFromTheLast100Bases() throws Exception {
    String query = seq(3, 300);
    load(query);
    tick("ch5", false);
    String result = go();
    List<String[]> rows = rows(result, "Reverse");
    assertFalse(rows.isEmpty());
    for (String[] r : rows) {
      // Turning the primer back onto the top strand, the reported position is its start index plus
      // its length, so a primer must end past base 200, in the last third of the 300 bases.
      int end = query.indexOf(rc(r[3])) + r[3].length();
      assertEquals(end, Integer.parseInt(r[1]));
      assertTrue(end > 200);
    }

    // a '>' header line is not part of the sequence
    load(">s3 made-up\n" + query);
    assertEquals(result, go());
  }

  @Test
  public void bothStrandsGivePairsOrTwoLists() throws Exception {
    String query = seq(3, 300);
    load(query);
    String result = go();
    List<String[]> fwd = rows(result, "Forward");
    List<String[]> rev = rows(result, "Reverse");
    assertTrue(result.contains("Product Length"));
    assertFalse(fwd.isEmpty());
    assertEquals(fwd.size(), rev.size());
    for (int i = 0; i < fwd.size(); i++) {
      // Product length runs from the forward start to the reverse end inclusive, e.g. reverse 250
      // and forward 30 give 221.
      int length = Integer.parseInt(rev.get(i)[1]) - Integer.parseInt(fwd.get(i)[1]) + 1;
      assertEquals(length, Integer.parseInt(fwd.get(i)[4]));
    }

    tick("ch4", false);
    result = go();
    assertFalse(result.contains("Product Length"));
    // Ten or more dashes split the output into exactly two pieces, the forward list first.
    String[] lists = result.split("-{10,}");
    assertEquals(2, lists.length);
    assertFalse(rows(lists[0], "Forward").isEmpty());
    assertFalse(rows(lists[1], "Reverse").isEmpty());
  }

  @Test
  public void nearestNeighbourTmFollowsTheFormulaChoice() throws Exception {
    String query = seq(3, 300);
    load(query);
    tick("ch6", false);
    ((Choice)field("ch14")).select("Nearest N");
    List<String[]> rows = rows(go(), "Forward");
    assertFalse(rows.isEmpty());
    for (String[] r : rows) {
      int tm = Integer.parseInt(r[2]);
      assertTrue(tm >= 64 && tm <= 66);
    }
    // SantaLucia (1998) at 50 mM cation and 200 nM primer
    PrimoMulti.DesignP d = p.new DesignP();
    // The same 21-mer that scores 66 by the count rule in the click test must score 58 here.
    d.init();
    assertEquals(58, d.AT("CCGATACCCCCCAAGACAAAC"));
    assertEquals(56, d.AT("ACGTACGTACGTACGTACGT"));
  }

  @Test
  public void secondPrimerRemovesPrimersThatDimerWithIt() throws Exception {
    load(seq(3, 300));
    tick("ch6", false);
    List<String[]> all = rows(go(), "Forward");
    String second = "GGCCTAGAAGCTTTACGGCTC";
    ((TextField)field("ch10")).setText(second);
    List<String[]> kept = rows(go(), "Forward");
    PrimoMulti.DesignP d = p.new DesignP();
    int removed = 0;
    for (String[] r : all) {
      boolean dimer = d.ppDimer(r[3], second);
      boolean listed = false;
      for (String[] k : kept) {
        listed |= k[3].equals(r[3]);
      }
      // A primer is kept exactly when ppDimer finds no dimer with the second primer.
      assertEquals(!dimer, listed);
      removed += dimer ? 1 : 0;
    }
    // At least one removal and at least one survivor show the filter acts but does not empty the
    // list.
    assertTrue(removed > 0 && removed < all.size());
  }

  @Test
  public void neitherStrandTellsWhetherTheSecondPrimerDimerises() throws Exception {
    load(seq(3, 300));
    tick("ch5", false);
    tick("ch6", false);
    ((TextField)field("ch10")).setText("aaaaaaaaaaaa");
    // The lowercase input comes back uppercased in the message.
    assertEquals("AAAAAAAAAAAA forms dimer: false", go());
    ((TextField)field("ch10")).setText("AAAAAAAAAAAT");
    assertEquals("AAAAAAAAAAAT forms dimer: true", go());
  }

  @Test
  public void multiplexGivesOnePrimerPerSequenceFreeOfDimers() throws Exception {
    ((JCheckBox)field("chb")).setSelected(true);
    load(">s3\n" + seq(3, 300) + "\n>s6\t0-60\t-60-0\n" + seq(6, 300) + "\n>s10\n" + seq(10, 300) + "\n");
    tick("ch6", false);
    String result = go();
    // Sets are split on dash runs ending a line; the last piece is text after the final separator,
    // so the loop skips it.
    String[] sets = result.split("-{10,}\n");
    assertTrue(sets.length > 1);
    PrimoMulti.DesignP d = p.new DesignP();
    for (int i = 0; i < sets.length - 1; i++) {
      String[] heads = {">s3\n", ">s6\t0-60\t-60-0\n", ">s10\n"};
      int at = 0;
      for (String h : heads) {
        // Each set must list the three sequences in the order they were loaded.
        assertTrue(sets[i].indexOf(h) >= at);
        at = sets[i].indexOf(h);
      }
      List<String[]> rows = rows(sets[i], "Forward");
      assertEquals(3, rows.size());
      // Row 1 belongs to s6, whose header fields must keep its primer within the first 60 bases.
      assertTrue(Integer.parseInt(rows.get(1)[1]) + rows.get(1)[3].length() < 60);
      for (int k = 0; k < 3; k++) {
        for (int k2 = 0; k2 < k; k2++) {
          // Every pair of the three primers in a set is checked against each other, not just
          // neighbours.
          assertFalse(d.ppDimer(rows.get(k)[3], rows.get(k2)[3]));
        }
      }
    }

    // a last header with nothing after it adds no sequence
    press((Button)field("bn3"));
    tick("ch6", false);
    ((TextArea)field("textArea")).setText(">s3\n" + seq(3, 300) + "\n>empty");
    sets = go().split("-{10,}\n");
    assertTrue(sets.length > 1);
    // Only s3 gives a primer, so a set holds a single forward row.
    assertEquals(1, rows(sets[0], "Forward").size());

    // a sequence with no primers leaves no set
    load(">s3\n" + seq(3, 300) + "\n>polyA\n" + "A".repeat(300) + "\n");
    // polyA can supply no primer, so no set of one primer per sequence can be built.
    assertTrue(go().startsWith("No multiplex primers found."));
  }

  @Test
  public void backgroundPrimingRemovesPrimersEndingInTableMotifs() throws Exception {
    load(seq(3, 300));
    tick("ch6", false);
    List<String[]> all = rows(go(), "Forward");
    tick("chi", true);
    ((Choice)field("ch11")).select("sample");
    List<String[]> high = rows(go(), "Forward");
    ((Choice)field("ch12")).select("Low");
    List<String[]> low = rows(go(), "Forward");

    String[] motifs = new BgData("sample").getData();
    for (String[] r : high) {
      // The table alternates motif and level, so stepping by two visits only the motifs.
      for (int m = 0; m < motifs.length; m += 2) {
        for (int i = 0; i < 3; i++) {
          // The 8-base windows that end at the 3' end and one and two bases before it must all
          // differ from every motif.
          assertNotEquals(motifs[m], r[3].substring(r[3].length() - 8 - i, r[3].length() - i));
        }
      }
    }
    // the sample table ends one primer in a level 1 motif and three in a level 3 one
    assertEquals(all.size() - 4, high.size());
    // The Low choice must drop only the primer ending in the level 1 motif.
    assertEquals(all.size() - 1, low.size());
  }

  @Test
  public void unreadableTableIsReportedAndGivesNoMotifs() {
    BgData table = new BgData("no-such-table");
    assertEquals(0, table.getData().length);
    boolean shown = false;
    for (Frame f : Frame.getFrames()) {
      shown |= f instanceof Err && f.isVisible();
    }
    assertTrue(shown);
  }

  @Test
  public void checkListsDimersAndClearResets() throws Exception {
    PrimoMulti.CheckDD cd = new PrimoMulti.CheckDD(p);
    TextArea primers = (TextArea)cd.getComponent(0);
    TextArea result = (TextArea)cd.getComponent(1);
    Panel buttons = (Panel)cd.getComponent(2);
    // The pasted primers follow the default instructions already in the box, which must not be
    // read as primers.
    primers.setText(primers.getText() + "AAAAAAAAAAAA\nCCCCCCCCCCCC\n");
    press((Button)buttons.getComponent(0));
    assertEquals("No dimers found.\n", result.getText());

    primers.setText("AAAAAAAAAAAA\ncccc cccc cccc\nAAAAAAAAAAAT\n");
    press((Button)buttons.getComponent(0));
    // Each pair that dimerises is listed once, a primer paired with itself included, and the
    // spaced lowercase line adds no pair.
    assertEquals("The following primer pairs form dimers:\nAAAAAAAAAAAA\nAAAAAAAAAAAT\n\n"
                 + "AAAAAAAAAAAT\nAAAAAAAAAAAT\n\n", result.getText());

    // a label line has no complement and forms no dimer
    primers.setText("Forward primer\nAAAAAAAAAAAT\n");
    press((Button)buttons.getComponent(0));
    assertEquals("The following primer pairs form dimers:\nAAAAAAAAAAAT\nAAAAAAAAAAAT\n\n",
                 result.getText());

    press((Button)buttons.getComponent(1));
    // The second button resets both boxes to their starting texts.
    assertEquals("Results:\n", result.getText());
    assertTrue(primers.getText().startsWith("To check whether your primers form dimers"));
  }

  @Test
  public void loadedSequenceIsDesignedAndSaved() throws Exception {
    load("Paste (control+v or apple+v) your target sequence here:\n" + seq(3, 300));
    String result = go();
    assertFalse(rows(result, "Forward").isEmpty());
    File out = File.createTempFile("result", ".txt");
    out.deleteOnExit();
    p.save(out);
    // Save must write exactly the text that getResult shows.
    assertEquals(result, Files.readString(out.toPath()));
  }

  @Test
  public void clickOnSecondPrimerPutsItsTmInTheTmField() throws Exception {
    TextField second = (TextField)field("ch10");
    TextField tm = (TextField)field("ch2");
    MouseListener click = second.getMouseListeners()[0];
    second.setText("CCGATACCCCCCAAGACAAAC");
    click.mouseClicked(null);
    // CCGATACCCCCCAAGACAAAC has 21 bases and 12 G or C, so 2 * 21 + 2 * 12 = 66.
    assertEquals("66", tm.getText());
    ((Choice)field("ch14")).select("Nearest N");
    click.mouseClicked(null);
    assertEquals("58", tm.getText());

    // the placeholder is no primer: the Tm stays
    second.setText("sequence here");
    click.mouseClicked(null);
    assertEquals("58", tm.getText());
  }

  @Test
  public void stopEndsARunningSearchAndClearResets() throws Exception {
    Button stop = (Button)field("bn2");
    // The stop button is added inside PrimoMulti itself, not in a separate frame.
    assertTrue(p.isAncestorOf(stop));

    // both strands on seven sequences: sets free of dimers are so rare that the draws go on
    ((JCheckBox)field("chb")).setSelected(true);
    StringBuffer text = new StringBuffer();
    for (int seed : new int[] {20, 21, 22, 24, 26, 27, 28}) {
      text.append(">s" + seed + "\n" + seq(seed, 600) + "\n");
    }
    load(text.toString());
    press((Button)field("bn1"));
    Thread.sleep(3000);
    // Three seconds in, the search must still be running for Stop to have something to end.
    assertTrue(p.getResult().startsWith("Searching"));
    press(stop);
    Thread.sleep(1000);
    // One second after Stop the result text must have left its "Searching" state.
    assertFalse(p.getResult().startsWith("Searching"));

    ((TextField)field("ch2")).setText("50");
    press((Button)field("bn3"));
    assertEquals("Search Results:\nStrand\tPos\tSequence\n", p.getResult());
    // Clear puts back the default Tm of 65 over the 50 typed above.
    assertEquals("65", ((TextField)field("ch2")).getText());
    // after Clear the text area is read again, not the loaded file
    ((JCheckBox)field("chb")).setSelected(false);
    // With multiplex off and only the default instructions in the text area, a search gives empty
    // output.
    assertEquals("", go());
    TextArea pasted = (TextArea)field("textArea");
    // Appending bases after the instructions is enough for a design; the instruction text itself
    // is skipped.
    pasted.setText(pasted.getText() + seq(3, 300));
    assertFalse(rows(go(), "Forward").isEmpty());
  }
}
