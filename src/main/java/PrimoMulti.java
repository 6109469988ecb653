/*
 * Runs a primer-design applet. Sequences are pasted into the upper text area or read from a file
 * by Load, and getQuery parses them into the static multi_inputs and infos arrays; Go then starts
 * a DesignP worker thread that takes a snapshot of those arrays and reads its settings from the
 * controls through getTextFields, getCheckBoxStates and getCombo. For each sequence the worker
 * lists forward, reverse or paired primers, filtered by Tm, %GC, 3' end, dimers and optional
 * background motifs, and writes a report to the lower text area. In multiplex mode it also draws
 * random sets of one primer or pair per sequence that form no dimers with each other. ControlPane
 * lays out the controls, CheckBoxListener toggles the second-primer field, and CheckDD is a
 * separate window that checks pasted primers for dimers.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;

public class PrimoMulti extends Applet implements ActionListener, ItemListener {

  /**
   * These are static so that DesignP can copy them in its field initialisers. getQuery replaces
   * both arrays on each Go, and entries may be empty strings, which run skips.
   */
  private static String[] multi_inputs; //sequences to be designed, after removing the prompt line
  private static String[] infos; //information line of each sequence in multi_inputs
  /**
   * This is the latest worker. searching replaces it, and run publishes results only while this
   * field still points to that worker. The Tm field click and CheckDD create one on demand only to
   * use its calculations.
   */
  private DesignP dpClass; //primer design worker

  /**
   * This size is used by init and by the standalone frame in main.
   */
  private static int appletW = 720;
  private static int appletH = 550;

  //sequence text
  private TextArea textArea;

  //results
  private TextArea rtextArea;
  /**
   * Go, Stop and Clear. Check opens CheckDD, and bn5 to bn7 (Load, Save, Print) are created in
   * init before ControlPane adds them.
   */
  private Button bn1 = new Button("Go");
  private Button bn2 = new Button("Stop");
  private Button bn3 = new Button("Clear");
  private Button check = new Button("Check");
  private Button bn5;
  private Button bn6;
  private Button bn7;

  private Label label1 = new Label("%GC");
  private Label label3 = new Label("3' ends");
  private Label label4 = new Label("within");
  private Label label5 = new Label("within");
  private Label label6 = new Label("2nd primer");
  private Label label7 = new Label("Transcriptome");
  private Label label8 = new Label("Specificity");
  private Label label10 = new Label("Tm formula");
  private Label copyRight = new Label("primer-tools.example");

  /**
   * Items of ch1. "any" turns the %GC filter off; any other item is parsed as the target %GC,
   * which findSinglePrimers accepts strictly within 5 points, so 60 accepts 56 to 64.
   */
  private String[] pGC = {"any", "40", "45", "50", "55", "60", "65", "70", "75", "80"};
  /**
   * Items of ch3. "any" turns the 3'-end filter off. run maps "S G/C" to "S", and the other items
   * go to endsWith as motifs, so "SS" needs both last bases to match S.
   */
  private String[] threeEnd = {"any", "G", "C", "S G/C", "SS"};

  private Choice ch1 = new Choice();
  /**
   * Holds the target Tm in degrees. run parses it with Double.parseDouble and truncates it, and
   * clicking ch10 overwrites it with the second primer's Tm.
   */
  private TextField ch2 = new TextField(3);
  private Choice ch3 = new Choice();

  private Checkbox ch4 = new Checkbox("Check primer-primer dimers");
  private Checkbox ch5 = new Checkbox("5'-primer");
  private Checkbox ch6 = new Checkbox("3'-primer");

  /**
   * Forward region, given as "a-b" or "-b" in query positions. ch8 is the reverse region, where a
   * leading minus counts from the 3' end (see run).
   */
  private TextField ch7 = new TextField("0-100", 6);
  private TextField ch8 = new TextField("-100-0", 6);
  private Label ch9 = new Label("Melting Tm");
  /**
   * Second primer. When it is filled in and dimer checking is on, forward or reverse candidates
   * that form a dimer with it are dropped. With neither direction chosen, run only reports whether
   * it forms a dimer with itself.
   */
  private TextField ch10 = new TextField("sequence here", 10);
  /**
   * Background species and specificity choices. ControlPane replaces both with new Choice objects
   * and fills them there; ch14 receives its two Tm formula items in init.
   */
  private Choice ch11 = new Choice();
  private Choice ch12 = new Choice();
  private Choice ch14 = new Choice();
  /**
   * When ticked, run loads background motifs for the species chosen in ch11 and drops primers that
   * match them at the level chosen in ch12.
   */
  Checkbox chi = new Checkbox("Avoid background priming:", false);

  /**
   * Ticking it sets both batchmode and multimode. chbt then shows the index of the sequence being
   * processed.
   */
  JCheckBox chb = new JCheckBox("<html><font color=blue>Multiplex PCR</font></html>", false);
  TextField chbt = new TextField(4);

  /**
   * Length of each background motif that matchBg compares near a primer's 3' end.
   */
  private int dataStringL = 8;
  /**
   * Background motifs and their scores, alternating: a motif at each even index and a numeric
   * score after it, as returned by BgData.getData. It is filled only while chi is ticked.
   */
  private String[] data;

  private String bgSpecificity = "High";
  boolean batchmode = false;
  boolean multimode = false;
  private String level;
  private String species;
  private static final int HIGH_LEVEL = 2;
  private static final int MEDIUM_LEVEL = 1;
  private static final int LOW_LEVEL = 0;
  /**
   * When set, getQuery reads loadData instead of the text area. Clear resets the flag, and loading
   * again replaces loadData.
   */
  private boolean useLoad = false;
  private String loadData;

  /**
   * Builds the controls and wires their listeners. ControlPane must be built after bn5 to bn7
   * exist, since it adds them to a panel. defaultStates runs last so that the choices already have
   * items to select.
   */
  public void init() {
    this.setSize(appletW, appletH);

    textArea = new TextArea(5, 10);
    textArea.setSize(appletW / 3, appletH / 3);
    textArea.setText("Paste (control+v or apple+v) your target sequence here:\n");

    rtextArea = new TextArea(5, 10);
    rtextArea.setSize(appletW / 3, appletH / 3);
    setResult("Search Results:");

    // combobox
    for (int i = 0; i < pGC.length; i++) {
      ch1.addItem(pGC[i]);
    }
    for (int i = 0; i < threeEnd.length; i++) {
      ch3.addItem(threeEnd[i]);
    }

    //mouse listener
    ch10.addMouseListener(new MouseListener() {
      // Fills the target Tm from the second primer. It ignores the placeholder and text of one
      // character or less, and calls init first so that the score matrix used by the Nearest N
      // formula is filled.
      public void mouseClicked(MouseEvent e) {
        String s = ch10.getText();
        if (s.equals("sequence here") || s.trim().length() <= 1) {
          return;
        }
        if (dpClass == null) {
          dpClass = new DesignP();
        }
        dpClass.init();
        ch2.setText(Integer.toString(dpClass.AT(s.trim().toUpperCase())));
      }

      public void mouseEntered(MouseEvent e) {
      }

      public void mouseExited(MouseEvent e) {
      }

      public void mousePressed(MouseEvent e) {
      }

      public void mouseReleased(MouseEvent e) {
      }
    });

    // These two texts must match exactly the strings that AT compares against; any other item
    // would make AT return 0.
    ch14.addItem("AT2 CG4");
    ch14.addItem("Nearest N");

    // button listener
    bn1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        getQuery();
        searching();
      }
    });
    bn2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopSearching();
      }
    });

    bn3.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clearSearching();
      }
    });

    //check dimers
    check.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        CheckDD cd = new CheckDD(PrimoMulti.this);
        cd.show();
      }
    });

    //open
    bn5 = new Button("Load");
    bn5.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        load();
      }
    });

    //save
    bn6 = new Button("Save");
    bn6.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        save();
      }
    });

    // Hands the current result text to Print.
    bn7 = new Button("Print");
    bn7.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new Print(rtextArea.getText());
      }
    });

    // checkbox listener
    CheckBoxListener l = new CheckBoxListener();
    ch4.addItemListener(l);
    ch5.addItemListener(l);
    ch6.addItemListener(l);

    setLayout(new BorderLayout());
    add(textArea, "North");
    add(rtextArea, "Center");
    add(new ControlPane(this), "South");


    // background
    chb.setBackground(Color.white);

    // default values
    defaultStates();

  } // end of init


  public void actionPerformed(ActionEvent e) {
  }

  public void itemStateChanged(ItemEvent ie) {
    if (ie.getSource() == ch1 || ie.getSource() == ch3) {
    }
  }

  public void searching() {
    try {
      // The old worker is told to stop before dpClass is replaced; its run then discards its
      // results, because dpClass no longer points to it.
      stopSearching();
      rtextArea.setText("Searching...\nIt may take a few minutes.\n");
      dpClass = new DesignP();
      dpClass.start();
    } catch (Exception e) {
      new Err("Error-10: " + e);
      System.out.println("Dam");
    }

  }

  public void stopSearching() {
    if (dpClass != null) {
      dpClass.stop();
    }
  }

  public void clearSearching() {
    // Dropping useLoad makes the next Go read the pasted text again instead of the loaded file.
    useLoad = false;
    stopSearching();
    setResult("Search Results:" + "\nStrand\tPos\tSequence\n");
    textArea.setText("Paste (control+v or apple+v) your target sequence here:\n");
    defaultStates();
  }

  public void save() {
    // Asks for a file, starting in the working directory, and writes the result text to it. An I/O
    // error opens an Err window instead of propagating.
    Frame f = new Frame();
    FileDialog fc = new FileDialog(f, "Save file", FileDialog.SAVE);
    fc.setDirectory(System.getProperty("user.dir"));
    fc.show();
    String directory = fc.getDirectory();
    String filename = fc.getFile();
    // dialog cancelled
    if (filename == null) {
      return;
    }

    try {
      File file = new File(directory, filename);
      save(file);
    } catch (IOException ioException) {
      new Err("Cannot save " + filename + ": " + ioException);
    }
  }

  /**
   * Writes the result text exactly as shown and replaces any existing file content.
   */
  public void save(File file) throws IOException {
    FileWriter fileWriter = new FileWriter(file);
    BufferedWriter out = new BufferedWriter(fileWriter);
    String saveData = getResult();
    out.write(saveData, 0, saveData.length());
    out.close();
  }

  /**
   * Reads a whole file as the sequence input. The text area then shows only a status message, not
   * the file content.
   */
  public void load() {
    Frame f = new Frame();
    FileDialog fc = new FileDialog(f, "Load file", FileDialog.LOAD);
    fc.setDirectory(System.getProperty("user.dir"));

    fc.show();
    String directory = fc.getDirectory();
    String filename = fc.getFile();
    // dialog cancelled
    if (filename == null) {
      return;
    }

    try {
      File file = new File(directory, filename);
      load(file);
    } catch (IOException ioException) {
      new Err("Cannot load " + filename + ": " + ioException);
    }
  }

  /**
   * Each line is ended again with "\n", so loaded text parses the same way as pasted text. useLoad
   * is set only after the read completes.
   */
  public void load(File file) throws IOException {
    textArea.setText("Loading data...");
    FileReader fileReader = new FileReader(file);
    LineNumberReader lineReader = new LineNumberReader(fileReader);
    String line = null;

    StringBuffer sb = new StringBuffer();
    try {
      while ((line = lineReader.readLine()) != null) {
        sb.append(line + "\n");
      }
    } finally {
      lineReader.close();
    }
    useLoad = true;

    loadData = sb.toString();
    textArea.setText("Finished loading.");
  }


  /**
   * Splits the input into multi_inputs and infos. Batch mode makes one entry per '>' header;
   * otherwise there is a single entry with an empty information line.
   */
  public void getQuery() {
    if (batchmode) {
      String s = null;

      if (useLoad) {
        s = loadData;
      } else {
        s = textArea.getText();
      }

      s = removeFirstLine(s);
      String s1 = s;

      // count the '>' separated entries
      int index;
      int count = 0;
      int start = 0;
      index = start;
      // count ends as one more than the number of '>' found after the first character. For
      // "\n>a\nAC\n>b\nGG" the loop finds two '>' and stops with 3, matching the three tokens
      // "\n", "a\nAC\n" and "b\nGG".
      while (index > -1) {
        index = s1.indexOf('>', 1);
        count++;
        if (index > -1) {
          s1 = s1.substring(index);
        }
      }

      multi_inputs = new String[count];
      infos = new String[count];

      // These are the tokens between '>' characters. The first token is the text before the first
      // header, often just the newline left by removeFirstLine, and it becomes an empty entry that
      // run skips.
      StringTokenizer st = new StringTokenizer(s, ">");
      int j = 0;

      String s4 = null;
      if (useLoad) {
        s4 = loadData;
      } else {
        s4 = textArea.getText();

      }
      while (st.hasMoreTokens()) {

        // The header runs up to the first newline and the sequence follows it; the added newline
        // ends a last header that has no sequence after it.
        String token1 = removeFirstLine(st.nextToken()) + "\n";
        // The header text runs up to the first newline, e.g. "gene1\t0-200" for ">gene1\t0-200".
        // run reads tab-separated ranges from it.
        infos[j] = getInfoLine(token1);

        // remove the information line
        token1 = removeAllNonLetters(removeInfoLine(token1)).trim().toUpperCase();

        // For example, the token "a\nac gt\n" gives the info "a" and the sequence "ACGT".
        multi_inputs[j] = token1;
        j++;
      }

    } else {

      // Single mode treats the whole input as one sequence with an empty information line, so run
      // falls back to the region fields.
      multi_inputs = new String[1];
      infos = new String[1];

      infos[0] = "";

      String s = null;
      if (useLoad) {
        s = loadData;
      } else {
        s = textArea.getText();
      }
      s = removeFirstLine(s).trim();
      // a pasted '>' header line is not part of the sequence
      if (s.startsWith(">")) {
        s = removeInfoLine(s + "\n");
      }
      // Digits, spaces and line breaks are dropped, so a numbered listing such as "1 acgt 5 gg"
      // becomes "ACGTGG".
      s = removeAllNonLetters(s).trim().toUpperCase();
      multi_inputs[0] = s;
    }
  }

  public void setResult(String s) {
    rtextArea.setText(s);
  }


  /**
   * Index 0 is forward, 1 is reverse, 2 is the Tm filter and 3 is dimer checking; run reads these
   * by index.
   */
  public boolean[] getCheckBoxStates() {
    boolean[] b = new boolean[4];
    b[0] = ch5.getState();
    b[1] = ch6.getState();
    b[2] = true; // always true in Primo Multiplex
    b[3] = ch4.getState();
    return b;
  }


  /**
   * Index 0 is the forward region, 1 the reverse region, 2 the target Tm and 3 the second primer.
   */
  public String[] getTextFields() {
    String[] s = new String[4];
    s[0] = ch7.getText();
    s[1] = ch8.getText();
    s[2] = ch2.getText();
    s[3] = ch10.getText();
    return s;
  }

  /**
   * Index 0 is the %GC item and 1 the 3'-end item, both as displayed text.
   */
  public String[] getCombo() {
    String[] s = new String[2];
    s[0] = ch1.getSelectedItem();
    s[1] = ch3.getSelectedItem();
    return s;
  }

  public String getResult() {
    return rtextArea.getText();
  }

  /**
   * CheckBoxListener hides and shows the field together with its label.
   */
  public void hidePPDimer() {
    ch10.setVisible(false);
    label6.setVisible(false);
  }

  public void showPPDimer() {
    ch10.setVisible(true);
    label6.setVisible(true);
  }

  /**
   * Toggled by chi in ControlPane. It reads ch11 and ch12 at call time, so it affects the Choices
   * that ControlPane put in place.
   */
  public void hideTXtome() {
    label7.setVisible(false);
    label8.setVisible(false);
    ch11.setVisible(false);
    ch12.setVisible(false);
  }

  public void showTXtome() {
    label7.setVisible(true);
    label8.setVisible(true);
    ch11.setVisible(true);
    ch12.setVisible(true);

  }


  /**
   * Resets the design fields: ch1 item 5 is "60" %GC, ch3 item 3 is "S G/C", all three checkboxes
   * are on and the target Tm is 65. Setting a checkbox's state in code raises no item event, so
   * CheckBoxListener does not run and the second-primer field keeps its visibility.
   */
  public void defaultStates() {
    ch1.select(5);
    ch3.select(3);
    ch4.setState(true);
    ch5.setState(true);
    ch6.setState(true);
    ch7.setText("0-100");
    ch8.setText("-100-0");
    ch2.setText("65");
  }


  /**
   * Keeps the text from the first newline on, newline included. s must contain a newline, which is
   * why callers append one.
   */
  public String removeInfoLine(String s) {
    return s.substring(s.indexOf("\n", 0), s.length());
  }

  /**
   * Returns the text before the first newline; like removeInfoLine, it needs a newline in s.
   */
  public String getInfoLine(String s) {
    return s.substring(0, s.indexOf("\n", 0));
  }

  /**
   * When the prompt text occurs anywhere in s, as many leading characters as the prompt has are
   * cut, so this relies on the prompt being at the start. The newline after the prompt stays.
   */
  public String removeFirstLine(String s) {
    String s1 = "Paste (control+v or apple+v) your target sequence here:";

    if (s.indexOf(s1, 0) > -1) {
      return s.substring(s1.length(), s.length());
    } else {
      return s;
    }
  }

  /**
   * Keeps only characters that can start a Java identifier (letters, plus '$', '_' and the like),
   * compacting them in place. For "AC G1T" the first scan stops at index 2; G and T then move to
   * indexes 2 and 3, and the buffer is cut to "ACGT".
   */
  public String removeAllNonLetters(String s) {
    StringBuffer buf = new StringBuffer(s);
    int j;
    for (j = 0; j < buf.length() && Character.isJavaIdentifierStart(buf.charAt(j)); j++) {
      ;
    }

    if (j < buf.length()) {
      for (int k = j + 1; k < buf.length(); k++) {
        if (Character.isJavaIdentifierStart(buf.charAt(k))) {
          buf.setCharAt(j, buf.charAt(k)); // This does a shift by one
          j++;
        }
      }
    }
    buf.setLength(j);
    return buf.toString();
  }

  /**
   * Lays out the design controls of the given applet in a grid of six rows and two columns, and
   * attaches the listeners for the background and multiplex options. It reads and replaces fields
   * of primo, so it must be built after init has created the buttons.
   */
  public static class ControlPane extends Panel {
    final PrimoMulti primo;

    public ControlPane(PrimoMulti primo) {
      super();
      this.primo = primo;

      setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;

      //%GC
      Panel p3 = new Panel();
      p3.setLayout(new FlowLayout(FlowLayout.LEFT));
      p3.add(primo.label1);
      p3.add(primo.ch1);

      p3.add(primo.label3);
      p3.add(primo.ch3);

      // melting Tm and formula
      Panel p = new Panel();
      p.setLayout(new FlowLayout(FlowLayout.LEFT));
      p.add(primo.ch9);
      p.add(primo.ch2);
      p.add(primo.label10);
      p.add(primo.ch14);

      Panel p1 = new Panel();
      p1.setLayout(new FlowLayout(FlowLayout.LEFT));
      p1.add(primo.ch4);
      p1.add(primo.check);

      Panel p2 = new Panel();
      p2.setLayout(new FlowLayout(FlowLayout.LEFT));
      p2.add(primo.label6);
      p2.add(primo.ch10);

      Panel p5 = new Panel();
      p5.setLayout(new FlowLayout(FlowLayout.LEFT));
      p5.add(primo.copyRight);
      // The second setLayout replaces the first, so the label is right-aligned.
      p5.setLayout(new FlowLayout(FlowLayout.RIGHT));

      // buttons
      Panel p4 = new Panel();
      p4.add(primo.bn1);
      p4.add(primo.bn2);
      p4.add(primo.bn3);
      p4.add(primo.bn5);
      p4.add(primo.bn6);
      p4.add(primo.bn7);


      Panel p6 = new Panel();
      p6.setLayout(new FlowLayout(FlowLayout.LEFT));
      p6.add(primo.ch5);

      p6.add(primo.label4);
      p6.add(primo.ch7);

      Panel p7 = new Panel();
      p7.setLayout(new FlowLayout(FlowLayout.LEFT));
      p7.add(primo.ch6);
      p7.add(primo.label5);
      p7.add(primo.ch8);

      // avoid background, multiplex, transcriptome
      Panel p8 = new Panel();
      p8.setLayout(new FlowLayout(FlowLayout.LEFT));
      // Ticking background priming shows the species and specificity controls; unticking hides
      // them.
      primo.chi.addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (primo.chi.getState()) {
            primo.showTXtome();
          } else {
            primo.hideTXtome();
          }
        }
      });
      p8.add(primo.chi);


      Panel p9 = new Panel();
      p9.setLayout(new FlowLayout(FlowLayout.LEFT));
      p9.add(primo.label7);

      primo.ch11 = new Choice();

      // Adds one species entry per name in lib/primopro/pstatdata, relative to the working
      // directory, sorted ignoring case. run lowercases the chosen name for BgData.
      File fp1 = new File("lib", "primopro");
      File dir = new File(fp1, "pstatdata");

      String[] dirList = dir.list();
      Arrays.sort(dirList, String.CASE_INSENSITIVE_ORDER);
      for (int i = 0; i < dirList.length; i++) {
        primo.ch11.add(dirList[i]);
      }

      p9.add(primo.ch11);

      Panel p10 = new Panel();
      p10.setLayout(new FlowLayout(FlowLayout.LEFT));
      p10.add(primo.chb);
      p10.add(primo.chbt);

      // Keeps batchmode and multimode equal, so multiplex always implies parsing '>'-separated
      // batches. chbt is shown only while the box is ticked.
      primo.chb.addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          primo.batchmode = primo.chb.isSelected();
          primo.multimode = primo.batchmode;
          if (primo.chb.isSelected()) {
            primo.chbt.setVisible(true);
          } else {
            primo.chbt.setVisible(false);
          }

        }
      });

      Panel p11 = new Panel();
      p11.setLayout(new FlowLayout(FlowLayout.LEFT));
      p11.add(primo.label8);

      primo.ch12 = new Choice();
      // matchBg maps these items to the score limits 3, 2 and 1.
      primo.ch12.add("High");
      primo.ch12.add("Medium");
      primo.ch12.add("Low");

      p11.add(primo.ch12);


      // two panels per row
      c.gridx = 0;
      // Row 0 holds the forward and reverse options, row 1 Tm and %GC, row 2 the dimer check and
      // second primer, row 3 background and species, row 4 multiplex and specificity, and row 5
      // the credit label and buttons.
      c.gridy = 0;
      add(p6, c);
      c.gridx = 1;
      add(p7, c);
      c.gridx = 0;
      c.gridy = 1;
      add(p, c);
      c.gridx = 1;
      add(p3, c);
      c.gridx = 0;
      c.gridy = 2;
      add(p1, c);
      c.gridx = 1;
      add(p2, c);
      c.gridx = 0;
      c.gridy = 3;
      add(p8, c);
      c.gridx = 1;
      c.gridy = 3;
      add(p9, c);
      c.gridx = 0;
      c.gridy = 4;
      add(p10, c);
      c.gridx = 1;
      c.gridy = 4;
      add(p11, c);
      c.gridx = 0;
      c.gridy = 5;
      add(p5, c);
      c.gridx = 1;
      c.gridy = 5;
      add(p4, c);


    }


  } // end of ControlPane

  /**
   * The rules run in order and later ones win. Both directions hide the second-primer field; one
   * direction with dimer checking shows it; dimer checking off hides it; no direction shows it
   * even with dimer checking off, because run then tests that primer on its own.
   */
  public class CheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      if (ch5.getState() && ch6.getState()) {
        hidePPDimer();
      }
      if (ch5.getState() && !ch6.getState() && ch4.getState()) {
        showPPDimer();
      }
      if (ch6.getState() && !ch5.getState() && ch4.getState()) {
        showPPDimer();
      }
      if (!ch4.getState()) {
        hidePPDimer();
      }
      if (!ch6.getState() && !ch5.getState()) {
        showPPDimer();
      }

    }
  }

  /**
   * Runs one search on its own thread. It also provides the sequence calculations (Tm, %GC,
   * reverse complement, dimers, background) that CheckDD and the Tm field call directly. Its
   * matrix must be filled by init before any matrix-based method is used; start does this.
   */
  public class DesignP implements Runnable {
    /**
     * Set by start. stop clears it and the flag but does not interrupt the thread, so the thread
     * ends when run next checks shouldRun.
     */
    Thread runner;
    volatile boolean shouldRun = false;
    int index;
    int queryIndex;
    /**
     * k-tuple length for align. ktuples lowers ktLength for good when it meets a shorter string.
     */
    final int ktLengthDefault = 16;
    int ktLength = ktLengthDefault; // for nn aligning
    /**
     * Mismatch allowance in align: with ktLength 16, a score of 14 or more passes.
     */
    final int mmatchDefault = 2;
    int mmatch = mmatchDefault; // for hybridization controls
    /**
     * Copy of ScoreMatrix.matrix, indexed by toInd codes. Tm, initiation and degeneracy code use
     * entries 0 to 3 of a row as the weights of A, C, G and T within that symbol.
     */
    int[][] matrix = new int[ScoreMatrix.seq.length()][ScoreMatrix.seq.length()];

    String query = null;
    // the inputs of this search; a later Go replaces the shared arrays
    String[] multi_inputs = PrimoMulti.multi_inputs;
    String[] infos = PrimoMulti.infos;

    LinkedList<String> list1 = new LinkedList<String>();
    LinkedList<String> list2 = new LinkedList<String>();
    LinkedList<String> list3 = new LinkedList<String>(); //primer pair list

    // design variables
    private final int minLength = 12;
    /**
     * These are the length limits before findSinglePrimers narrows them to the target Tm.
     * maxNumInList caps the candidates taken without the self-dimer test.
     */
    private final int maxLength = 60;
    private final int maxNumInList = 20;

    private final double cationC = 0.05; //cation concentration (M) for the nearest-neighbour Tm
    private final double primerC = 0.0000002; //primer concentration (M) for the nearest-neighbour Tm

    public DesignP() {
    }

    /**
     * Creates and starts the thread only when none is set. init runs first, so run sees a filled
     * matrix.
     */
    public synchronized void start() {
      if (runner == null) {
        runner = new Thread(this);
        shouldRun = true;
        init();
        runner.start();
      }
    }

    public void stop() {
      shouldRun = false;
      runner = null;
    }

    // copies the symmetric score matrix
    public void init() {
      // Only entries with y <= x of ScoreMatrix.matrix are read and then mirrored, so the copy is
      // symmetric.
      for (int x = 0; x < ScoreMatrix.seq.length(); x++) {
        for (int y = 0; y <= x; y++) {
          matrix[x][y] = ScoreMatrix.matrix[x][y];
          matrix[y][x] = matrix[x][y];
        }
      }
    }

    /**
     * Maps IUPAC letters to matrix indexes (A 0, C 1, G 2, T 3, U 4, then the ambiguity codes up
     * to N 15). Anything else, lowercase included, maps to -1.
     */
    public int[] toInd(String s) {
      int[] index = new int[s.length()];
      char c = 'A';
      int ind = -1;

      for (int i = 0; i < s.length(); i++) {
        c = s.charAt(i);
        switch (c) {
          case 'A':
            ind = 0;
            break;
          case 'T':
            ind = 3;
            break;
          case 'G':
            ind = 2;
            break;
          case 'C':
            ind = 1;
            break;
          case 'R':
            ind = 6;
            break;
          case 'Y':
            ind = 9;
            break;
          case 'M':
            ind = 5;
            break;
          case 'K':
            ind = 10;
            break;
          case 'W':
            ind = 7;
            break;
          case 'S':
            ind = 8;
            break;
          case 'B':
            ind = 14;
            break;
          case 'D':
            ind = 13;
            break;
          case 'H':
            ind = 12;
            break;
          case 'V':
            ind = 11;
            break;
          case 'N':
            ind = 15;
            break;
          case 'U':
            ind = 4;
            break;
          default:
            ind = -1;
            break;
        } // end of switch

        index[i] = ind;
      }
      return index;
    }

    /**
     * Assumes every string is as long as ss[0]; row i holds toInd of ss[i].
     */
    public int[][] toInd(String[] ss) {
      int[][] index = new int[ss.length][ss[0].length()];

      for (int i = 0; i < ss.length; i++) {
        for (int j = 0; j < ss[0].length(); j++) {
          index[i][j] = toInd(ss[i])[j];
        }
      }
      return index;
    }

    /**
     * Splits var into overlapping windows of length ktLength: a 20-letter string with ktLength 16
     * gives 5 windows starting at 0 to 4. A string no longer than ktLength gives itself and sets
     * ktLength to its length, which then holds for later calls.
     */
    public String[] ktuples(String var) {
      int n = var.length() - ktLength + 1;
      if (var.length() < ktLength) {
        n = 1;
      }
      String[] vars = new String[n];
      if (var.length() <= ktLength) {
        ktLength = var.length();
        vars[0] = var;
      } else {
        for (int i = 0; i < var.length() - ktLength + 1; i++) {
          vars[i] = var.substring(i, i + ktLength);
        }
      }
      return vars;
    }

    /**
     * Scores seq against var position by position and skips -1 codes; var must be at least as long
     * as seq.
     */
    public boolean align(int[] seq, int[] var) {
      boolean b = false;
      int score = 0;

      for (int i = 0; i < seq.length; i++) {
        if (seq[i] > -1 && var[i] > -1) {
          score += matrix[seq[i]][var[i]];
        }
        // Stops once the number of positions scanned so far minus the score exceeds mmatch.
        if (i - score > mmatch - 1) {
          i = seq.length;
        } // stop if there are too many mismatches
      }
      // Accepts when the score falls short of ktLength by at most mmatch: with 16 and 2, a score
      // of 14 passes and 13 fails.
      if (ktLength - score < mmatch + 1) {
        b = true;
      }
      return b;
    }

    /**
     * True when any ktLength window of s aligns with var; an s shorter than var gives false.
     */
    public boolean align(String s, int[] var) {
      boolean b = false;
      if (s.length() < var.length) {
        return b;
      }
      String[] tuples = new String[s.length() - ktLength + 1];
      tuples = ktuples(s);
      int[] index = new int[ktLength];

      for (int p = 0; p < tuples.length; p++) {
        index = toInd(tuples[p]);
        b = align(index, var);
        if (b) {
          return b;
        }
      }
      return b;
    }

    // reverse complement; null if the sequence has characters that cannot be paired
    public String RC(String s) {
      boolean b = false;
      String s2 = new String();

      HashMap<String, String> paired = new HashMap<String, String>();
      paired.put("A", "T");
      paired.put("C", "G");
      paired.put("G", "C");
      paired.put("T", "A");
      paired.put("U", "A");
      paired.put("M", "K");
      paired.put("R", "Y");
      paired.put("W", "W");
      paired.put("S", "S");
      paired.put("Y", "R");
      paired.put("K", "M");
      paired.put("V", "B");
      paired.put("H", "D");
      paired.put("D", "H");
      paired.put("B", "V");
      paired.put("N", "N");

      s.trim();
      String s3 = s.toUpperCase();
      char[] q1 = s3.toCharArray();

      char[] q3 = new char[s3.length()];
      char[] paird = new char[1];

      // Each base is complemented and written at the mirrored index, so "ACGTN" becomes "NACGT".
      // Spaces keep their mirrored place, and lowercase input is uppercased first.
      for (int i = 0; i < s3.length(); i++) {
        paird[0] = q1[i];

        if ((new String(paird)).equals(" ")) {
          q3[(q1.length - 1) - i] = ' ';
        } else if (paired.containsKey(new String(paird))) {
          q3[(q1.length - 1) - i] =
              paired.get(new String(paird)).charAt(0);
        } else {
          b = true;
          s2 = s2 + " " + new String(paird);
        }

      }

      if (b) {
        return null;
      }
      return new String(q3);
    }

    /**
     * Computes Tm by the formula chosen in ch14, read on each call. "AT2 CG4" uses AT1, and
     * "Nearest N" uses calTM with the fixed concentrations.
     */
    public int AT(String seq) {
      int i = 0;
      if (ch14.getSelectedItem().equals("AT2 CG4")) {
        i = AT1(seq);
      }
      if (ch14.getSelectedItem().equals("Nearest N")) {
        i = calTM(seq, cationC, primerC);
      }

      return i;
    }

    // AT*2+GC*4
    public int AT1(String s) {
      int t = 0;
      boolean b = false;
      String s2 = new String();
      HashMap<String, Double> comp = new HashMap<String, Double>();

      // Ambiguity codes get the mean of the bases they stand for, e.g. N 3 and V 3.3. "GCGCATAT"
      // scores 4*4 + 4*2 = 24.
      comp.put("A", new Double(2));
      comp.put("C", new Double(4));
      comp.put("G", new Double(4));
      comp.put("T", new Double(2));
      comp.put("U", new Double(2));
      comp.put("M", new Double(3));
      comp.put("R", new Double(3));
      comp.put("W", new Double(2));
      comp.put("S", new Double(4));
      comp.put("Y", new Double(3));
      comp.put("K", new Double(3));
      comp.put("V", new Double(3.3));
      comp.put("H", new Double(2.7));
      comp.put("D", new Double(2.7));
      comp.put("B", new Double(3.3));
      comp.put("N", new Double(3));

      s.trim();
      String s3 = s.toUpperCase();
      char[] q1 = s3.toCharArray();

      double dou = 0;
      char[] paird = new char[1];

      for (int i = 0; i < s3.length(); i++) {
        paird[0] = q1[i];

        if ((new String(paird)).equals(" ")) {
        } else if (comp.containsKey(new String(paird))) {
          dou = dou + comp.get(new String(paird));
        } else {
          b = true;
          s2 = s2 + " " + new String(paird);
        }
      }
      // Any character outside the table, other than a space, makes the whole Tm 0.
      if (b) {
        dou = 0;
      }

      // The sum is truncated: "ACGTN" with 2+4+4+2+3 = 15 stays 15, and a sum such as 17.3 becomes
      // 17.
      t = (int)dou;
      return t;
    }

    /**
     * Enthalpy is the initiation terms of both ends plus one nearest-neighbour term per adjacent
     * pair.
     */
    public double calDeltaH(String s) {
      return calDelta(s, "H", calInit(s, "H"));
    }

    public double calDeltaS(String s) {
      double ds = 0;
      ds = calDelta(s, "S", calInit(s, "S"));
      return ds;
    }

    // initiation terms of both terminal bases
    public double calInit(String s, String var) {
      int[] i = new int[4];
      int[] s_ = new int[s.length()];
      s_ = toInd(s);
      double[] std_init = {2.3, 0.1, 0.1, 2.3}; // enthalpy per A, C, G, T

      double[] std_initS = {4.1, -2.8, -2.8, 4.1}; // entropy per A, C, G, T

      double sum = 0;
      int tot1 = 0;

      // The weights are row entries 0 to 3 of the end symbol divided by their sum; weights 1, 0,
      // 1, 0 would give an enthalpy term of (2.3 + 0.1) / 2 = 1.2. Both end symbols must map to a
      // toInd code, since -1 falls outside matrix.
      for (int k = 0; k < 4; k++) {
        i[k] = matrix[s_[s_.length - 1]][k];
        tot1 = tot1 + i[k];
      }

      for (int k = 0; k < 4; k++) {
        if (var.equals("H")) {
          sum = sum + i[k] * std_init[k] / tot1;
        }
        if (var.equals("S")) {
          sum = sum + i[k] * std_initS[k] / tot1;
        }
      }

      // the other end
      tot1 = 0;
      for (int k = 0; k < 4; k++) {
        i[k] = matrix[s_[0]][k];
        tot1 = tot1 + i[k];
      }

      for (int k = 0; k < 4; k++) {
        if (var.equals("H")) {
          sum = sum + i[k] * std_init[k] / tot1;
        }
        if (var.equals("S")) {
          sum = sum + i[k] * std_initS[k] / tot1;
        }
      }
      return sum;

    }

    // salt-corrected entropy
    public double calDeltaS(String s, double c) {
      // Adds 0.368 per base times the natural log of the cation molarity: 20 bases at 0.05 M add
      // 0.368 * 20 * ln 0.05, about -22.05.
      return calDeltaS(s) + .368 * s.length() * Math.log(c);
    }

    public int calTM(String s, double cationC, double primerC) {
      double H = calDeltaH(s); // kcal/mol
      double S = calDeltaS(s, cationC); // cal/(K mol)
      double tm = 0;

      // The factor 1000 converts kcal to cal to match S, and 1.987 is the gas constant. The primer
      // concentration is divided by the degeneracy, so with 2e-7 M and degeneracy 1 the log term
      // is 1.987 * ln(2e-7), about -30.65, and with degeneracy 4 it is about -33.40.
      tm = 1000 * H / (S + 1.987 * Math.log(primerC / degen(s))) - 273.15;

      // Rounded to the nearest whole degree.
      return (int)Math.round(tm);
    }

    // return the number of plausible different primers.
    public double degen(String s) {
      int[] s_ = new int[s.length()];
      s_ = toInd(s);
      double s1 = 1;
      // Multiplies together each position's row sum over A, C, G and T. If each plain base's row
      // sums to 1, a sequence with one symbol summing to 4 has degeneracy 4.
      for (int q = 0; q < s_.length; q++) {
        int s2 = 0;
        for (int k = 0; k < 4; k++) {
          s2 = s2 + matrix[s_[q]][k];
        }
        s1 = s1 * s2;
      }
      return s1;
    }

    // sum of the initiation term and the nearest-neighbour terms
    public double calDelta(String s, String var, double var1) {
      double[] d = calDeltai(s, var);
      return calDelta(d, var1);
    }

    /**
     * Adds every nearest-neighbour term to the initiation total var1.
     */
    public double calDelta(double[] d, double var1) {
      double var = var1;
      for (int i = 0; i < d.length; i++) {
        var += d[i];
      }
      return var;
    }

    /**
     * Produces one term per adjacent pair, so n symbols give n-1 terms and a single symbol gives
     * none; s must not be empty.
     */
    public double[] calDeltai(String s, String var) {

      int[] s_ = new int[s.length()];
      s_ = toInd(s);
      double[] var2 = new double[s.length() - 1];

      for (int i = 0; i < s.length() - 1; i++) {
        var2[i] = calDetlai(s_[i], s_[i + 1], var);
      }
      return var2;
    }

    // nearest-neighbour term averaged over the bases each symbol stands for
    public double calDetlai(int s_1, int s_2, String var) {
      int[] i = new int[4];
      int[] j = new int[4];
      int tot = 0;
      int tot1 = 0;
      double var1 = 0;
      for (int k = 0; k < 4; k++) {
        i[k] = matrix[s_1][k];
        tot = tot + i[k];
        j[k] = matrix[s_2][k];
        tot1 = tot1 + j[k];
      }

      for (int k = 0; k < 4; k++) {
        for (int k1 = 0; k1 < 4; k1++) {
          if (var.equals("H")) {
            var1 = var1 + i[k] * ScoreMatrix.nnHMatrix[k][k1] * j[k1];
          }
          if (var.equals("S")) {
            var1 = var1 + i[k] * ScoreMatrix.nnSMatrix[k][k1] * j[k1];
          }
        }
      }
      // Dividing by both weight totals gives an average: if the first symbol weights only A and
      // the second weights C and T equally, the result is (nn[A][C] + nn[A][T]) / 2.
      return var1 / tot / tot1;
    }

    /**
     * Behaves like PrimoMulti.removeAllNonLetters.
     */
    public String removeAllNonLetters(String s) {
      StringBuffer buf = new StringBuffer(s);
      int j;
      // Skip the leading letters.
      for (j = 0; j < buf.length() && Character.isJavaIdentifierStart(buf.charAt(j)); j++) {
        ;
      }

      // Keep the remaining letters, dropping everything else.
      if (j < buf.length()) {
        for (int k = j + 1; k < buf.length(); k++) {
          if (Character.isJavaIdentifierStart(buf.charAt(k))) {
            buf.setCharAt(j, buf.charAt(k)); // This does a shift by one
            j++;
          }
        }
      }
      buf.setLength(j);
      return buf.toString();
    }

    // checks the 3' end of primer against the reverse complement of primer1
    public boolean ppDimer(String primer, String primer1) {
      int k = 0;
      int k1 = 0;
      int m = 10;
      boolean b = false;

      String rev = RC(primer1);

      // Both sequences need at least m (10) bases; any shorter pair, or a primer1 with letters that
      // have no complement, is never reported as a dimer.
      if (rev != null && primer.length() >= m && rev.length() >= m) {

        // For i = 0, the primer's last base is compared with rev's first base, the complement of
        // primer1's last base. For i from 1 to 9, the i bases of primer ending just before its
        // last base are compared in order with rev's first i bases; a dimer is reported when
        // matches outnumber mismatches and primer's base at length-1-i equals rev's first base.
        // For example, a primer ending "ATC" with rev starting "AT" gives a dimer at i = 2.
        for (int i = 0; i < m; i++) {
          k = 0;
          k1 = 0;
          for (int i1 = 0; i1 < i; i1++) {
            if (primer.charAt(primer.length() + i1 - 1 - i) == rev.charAt(i1)) {
              k = k + 1;
            } else {
              k1 = k1 + 1;
            }
          }
          if (k > k1) {
            if (primer.charAt(primer.length() - 1 - i) == rev.charAt(0)) {
              b = true;
            }
          }
          if (i == 0 && primer.charAt(primer.length() - 1) == rev.charAt(0)) {
            b = true;
          }
        }

      }
      return b;

    }

    /**
     * Drops from l, by value, every entry that ppDimer reports with s. It walks from the end so
     * that earlier indexes stay valid, and changes and returns l itself.
     */
    public LinkedList<String> ppDimer(LinkedList<String> l, String s) {
      String a;
      for (int j = l.size() - 1; j > -1; j--) {
        a = l.get(j);
        if (ppDimer(a, s)) {
          l.remove(a);
        }
      }
      return l;
    }

    // true if the 3' end region of s matches a background motif at the given specificity
    public boolean matchBg(String s, String specificity) {
      boolean b = false;
      Double dd = null;
      String k = null;
      int match = 0;
      // Unknown specificity text leaves match at 0, so only motifs scoring 0 or less count.
      if (specificity.equals("High")) {
        match = 3;
      }
      if (specificity.equals("Medium")) {
        match = 2;
      }
      if (specificity.equals("Low")) {
        match = 1;
      }

      // Motifs scoring at most match are tested; s needs at least dataStringL + 2 characters.
      for (int index = 0; index < data.length - 1; index = index + 2) {
        k = data[index];
        dd = Double.valueOf(data[index + 1]);
        if (dd <= match) {
          // Tests the three 8-base windows that end 0, 1 and 2 bases before the 3' end: for a
          // 20-mer these are [12,20), [11,19) and [10,18).
          for (int i = 0; i < 3; i++) {
            if (s.substring(s.length() - dataStringL - i, s.length() - i).equals(k)) {
              b = true;
            }
          }
        }
      }

      return b;
    }


    /**
     * Walking backwards, removes each primer whose own sequence or reverse complement ends in a
     * background motif.
     */
    public LinkedList<String> checkBg(LinkedList<String> l, String specificity) {
      String a = null;
      for (int index = l.size() - 1; index > -1; index--) {
        a = l.get(index);
        if (matchBg(a, specificity)) {
          l.remove(a);
        } else if (matchBg(RC(a), specificity)) {
          l.remove(a);
        }
      }
      return l;
    }

    /**
     * G, C and S count 1, codes covering one G/C base out of two count 0.5, three-base codes count
     * by their share, N counts 0.5 and everything else 0. "GCGCAT" gives 4 * 100 / 6, truncated to
     * 66.
     */
    public int percentGC(String var1) {
      HashMap<String, Double> comp1 = new HashMap<String, Double>();
      comp1.put("G", new Double(1));
      comp1.put("C", new Double(1));
      comp1.put("M", new Double(.5));
      comp1.put("R", new Double(.5));
      comp1.put("S", new Double(1));

      comp1.put("Y", new Double(.5));
      comp1.put("K", new Double(.5));
      comp1.put("V", new Double(.67));
      comp1.put("H", new Double(.33));
      comp1.put("D", new Double(.33));
      comp1.put("B", new Double(.67));
      comp1.put("N", new Double(.5));

      char[] q1 = var1.toCharArray();
      double dou = 0;
      char[] paired = new char[1];
      for (int i = 0; i < var1.length(); i++) {
        paired[0] = q1[i];
        if (comp1.containsKey(new String(paired))) {
          dou = dou + comp1.get(new String(paired));
        }
      }

      dou = dou * 100 / var1.length();
      return (int)dou;
    }


    /**
     * Compares the last motif.length() bases with the motif through the score matrix and needs a
     * total equal to the motif length, e.g. 2 for "SS". "any" always matches, a sequence shorter
     * than the motif never does, and -1 codes add nothing.
     */
    public boolean endsWith(String s, String motif) {
      boolean b = false;
      int key = 0;
      if (!motif.equals("any") && motif != null) {
        if (s.length() < motif.length() && motif.length() > 0) {
          return b;
        }
        String s1 = s.substring(s.length() - motif.length(), s.length());
        int[] index = new int[s1.length()];
        int[] index1 = new int[motif.length()];
        index = toInd(s1);
        index1 = toInd(motif);
        for (int i = 0; i < index.length; i++) {
          if (index[i] > -1 && index1[i] > -1) {
            key = key + matrix[index[i]][index1[i]];
          }
        }
        b = key == motif.length();
      } else {
        b = true;
      }
      return b;
    }


    /**
     * Scans seq from start to end for candidates that pass, in order, the Tm window, the %GC
     * window, the 3'-end motif and the self-dimer rule, and returns them in scan order.
     */
    public LinkedList<String> findSinglePrimers(String seq, boolean checkDimer,
                                          int end, int start,
                                          int tGC, boolean checkGC,
                                          int Tm, boolean checkTm,
                                          String motif, boolean motifB) {
      String primer = null;
      int k = 0;
      LinkedList<String> list = new LinkedList<String>();

      // primer length range follows the target Tm
      int minLength2 = minLength;
      int maxLength2 = maxLength;
      // A target Tm of 65 gives j from 16 to 31, so primers of 17 to 32 bases (j + 1).
      if (minLength2 < Tm / 4) {
        minLength2 = Tm / 4;
      }
      if (maxLength2 > Tm / 2) {
        maxLength2 = Tm / 2;
      }
      for (int i = start; i < end; i++) {
        for (int j = minLength2; j < maxLength2; j++) {
          // The primer's end index i + j + 1 must stay below end.
          if (i + j + 1 < end) {

            primer = seq.substring(i, i + j + 1);

            if (checkTm) {
              k = AT(primer);
            }
            // Tm must lie strictly within 2 degrees: a target of 65 accepts 64, 65 and 66.
            if (!checkTm || (k > Tm - 2 && k < Tm + 2)) {
              if (checkGC) {
                k = percentGC(primer);
              }
              if (!checkGC || (k > tGC - 5 && k < tGC + 5)) {
                if (!motifB || endsWith(primer, motif)) {
                  // With checkDimer off, candidates go in without the self-dimer test until the
                  // list holds maxNumInList. After that, and always when checkDimer is on,
                  // ppDimer(primer, primer) must be false.
                  if ((!checkDimer && list.size() < maxNumInList) || !ppDimer(primer, primer)) {
                    list.add(primer);
                  }
                }
              }

            }
          }
        }
      } // end of loop
      return list;

    }

    /**
     * Lists primers with position, Tm and sequence. Forward positions are query indexes counted
     * from 0; a reverse primer's position is the index of its reverse complement in s plus its
     * length, so a 20-base site at 300 prints 320.
     */
    public String printList(LinkedList<String> l, String s, String title) {
      String s0 = "Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')";
      String revcomp = "";
      String j = "";
      if (l.size() == 0) {
        s0 = "No " + title + " primers found.";
      } else {
        for (int k = 0; k < l.size(); k++) {
          j = l.get(k);
          if (title.equals("Reverse")) {
            revcomp = RC(j);
            s0 = s0 + "\n" + title + "\t" + (s.indexOf(revcomp, 0) + j.length()) + "\t" + AT(j) + "\t" + j;
          } else {
            s0 = s0 + "\n" + title + " " + "\t" + (s.indexOf(j, 0)) + "\t" + AT(j) + "\t" + j;
          }
        }
      }
      return s0 + "\n\n";
    }

    /**
     * Prefixes the block with ">info" when an information line exists, otherwise with a blank
     * line.
     */
    public String printList(LinkedList<String> l, String s, String title, String info) {
      String text = "";
      if (info.trim().length() > 0) {
        text = ">" + info + "\n" + printList(l, s, title);
      } else {
        text = "\n" + printList(l, s, title);
      }
      return text;
    }

    /**
     * l holds forward and reverse primers alternately, so it needs an even size. The product
     * length is the reverse site index plus the reverse length, minus the forward index, plus 1: a
     * forward at 10 with a 20-base reverse site at 300 gives 311.
     */
    public String printPairList(LinkedList<String> l, String s) {
      String s0 = "Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')\tProduct Length";

      if (l.size() == 0) {
        s0 = "No paired primers found." + "\n";
      } else {
        for (int k = 0; k < l.size(); k++) {
          String f = l.get(k); // forward
          k++;
          String r = l.get(k); // reverse

          s0 += "\nForward "
              + "\t" + s.indexOf(f, 0)
              + "\t" + AT(f)
              + "\t" + f
              + "\t"
              + (s.indexOf(RC(r), 0) + r.length() - s.indexOf(f, 0) + 1);

          s0 += "\nReverse" + "\t" + (s.indexOf(RC(r), 0) + r.length())
              + "\t" + AT(r)
              + "\t" + r
              + "\t ";

          s0 += "\n";
        }
      }

      return s0 + "\n";
    }

    public String printPairList(LinkedList<String> l, String s, String info) {
      String text = "";
      if (info.trim().length() > 0) {
        text = ">" + info + "\n" + printPairList(l, s);
      } else {
        text = "\n" + printPairList(l, s);
      }
      return text;
    }

    /**
     * Matches may overlap, since the search restarts one past each hit; count("a\tb\tc", "\t") is
     * 2.
     */
    public int count(String test, String str1) {
      // number of occurrences of str1 in test
      int i = -1;
      int index = 0;
      while (index > -1) {
        index = test.indexOf(str1, 0);
        i++;
        if (index > -1) {
          test = test.substring(index + 1);
        }
      }
      return i;
    }

    // picks random primer sets, one per sequence, that do not form dimers with each other
    public LinkedList<String> checkMultiple(LinkedList<String>[] l, boolean forward, boolean reverse) {
      // maxtry is the number of distinct sets: the product of the list sizes, or of the pair
      // counts in pair mode. Three sequences with 4, 5 and 2 primers allow 40 draws. An empty list
      // makes maxtry 0, so nothing is drawn and the result is empty.
      LinkedList<String> list_ = new LinkedList<String>();
      String[] s = new String[l.length];
      String[] s1 = new String[l.length * 2];
      int y = 0;
      int y1 = 0;
      int max = 10;
      int maxtry = 1;
      for (int k = 0; k < l.length; k++) {
        if ((forward && !reverse) || (!forward && reverse)) {
          maxtry = maxtry * l[k].size();
        }
        if (forward && reverse) {
          maxtry = maxtry * (l[k].size() / 2);
        }
      }

      // Stops after 10 accepted sets, maxtry draws or Stop. Draws are random with replacement, so
      // the same set may be accepted more than once.
      while (y < max && y1 < maxtry && shouldRun) {
        y1++;
        if ((forward && !reverse) || (!forward && reverse)) {
          for (int k = 0; k < l.length; k++) {
            int i = (int)(l[k].size() * Math.random());
            s[k] = l[k].get(i);
          }
          boolean b = true;
          for (int k = 0; k < l.length; k++) {
            for (int k2 = 0; k2 < k; k2++) {
              // Each unordered pair in the set is tested once, with the later member as the primer
              // argument; any dimer rejects the whole set.
              if (ppDimer(s[k], s[k2])) {
                b = false;
              }
            }
          }
          if (b) {
            y++;
            for (int k = 0; k < l.length; k++) {
              list_.add(s[k]);
            }
          }
        }

        if (forward && reverse) { //forward and reverse primers
          for (int k = 0; k < l.length; k++) {
            // Draws a pair index, since l[k] stores the forward and reverse primers at 2i and
            // 2i+1. The pair's own two primers are also tested against each other below.
            int i = (int)(l[k].size() / 2 * Math.random());
            s1[2 * k] = l[k].get(2 * i);
            s1[2 * k + 1] = l[k].get(2 * i + 1);
          }
          boolean b = true;
          for (int k = 0; k < s1.length; k++) {
            for (int k2 = 0; k2 < k; k2++) {
              if (ppDimer(s1[k], s1[k2])) {
                b = false;
              }
            }
          }
          if (b) {
            y++;
            for (int k = 0; k < s1.length; k++) {
              list_.add(s1[k]);
            }
          }

        }
      }
      return list_;
    } // multiplex primers


    public void run() {
      // shouldRun is checked here and between multiplex draws, so Stop ends a long search.
      while (shouldRun) {
        int j = 0;
        // empty is counted in a first pass so that the per-sequence lists and compacted arrays can
        // be sized; j counts the empties skipped so far in the second pass.
        int empty = 0;

        String result = "";

        // count the empty sequences
        for (int i1 = 0; i1 < multi_inputs.length; i1++) {
          query = multi_inputs[i1].toUpperCase();
          while (query.trim().length() == 0) {
            i1++;
            empty++;
            if (i1 >= multi_inputs.length) {
              break;
            }
            query = multi_inputs[i1].toUpperCase();
          }
        }

        LinkedList<String>[] list = new LinkedList[multi_inputs.length - empty];

        for (int i2 = 0; i2 < list.length; i2++) {
          list[i2] = new LinkedList<String>();
        }
        LinkedList<String> list0 = new LinkedList<String>();

        String[] multi_inputs1 = new String[multi_inputs.length - empty];
        String[] infos1 = new String[multi_inputs.length - empty];

        // i1 - j is the index of the current sequence in the compacted arrays and in list.
        for (int i1 = 0; i1 < multi_inputs.length; i1++) {
          list1 = new LinkedList<String>();
          list2 = new LinkedList<String>();
          list3 = new LinkedList<String>(); //primer pair list

          // Shows progress in the multiplex field.
          chbt.setText(Integer.toString(i1));

          query = multi_inputs[i1].toUpperCase();
          String newInfo_ = infos[i1];

          // skip empty sequences
          while (query.trim().length() == 0) {
            i1++;
            j++;
            if (i1 >= multi_inputs.length) {
              break;
            }
            query = multi_inputs[i1].toUpperCase();
            newInfo_ = infos[i1];
            infos1[i1 - j] = newInfo_;
          }
          // nothing follows the last empty sequence
          if (i1 >= multi_inputs.length) {
            break;
          }
          multi_inputs1[i1 - j] = query;
          infos1[i1 - j] = newInfo_;


          // Reverse candidates are searched for in the reverse complement of the query.
          String rev_ = RC(query);

          String startStr = getTextFields()[0];
          String endStr = getTextFields()[1];

          // ranges may be given in the information line, separated by tabs
          int separation = count(newInfo_, "\t");
          // Two tabs: the second and third fields give the forward and reverse ranges, e.g.
          // "gene1\t0-200\t-150-0". One tab: the second field replaces the range of whichever
          // single direction is chosen.
          if (separation == 2) {
            StringTokenizer st1 = new StringTokenizer(newInfo_, "\t");
            st1.nextToken();
            startStr = st1.nextToken();
            endStr = st1.nextToken();
          }

          if (separation == 1) {
            StringTokenizer st1 = new StringTokenizer(newInfo_, "\t");
            st1.nextToken();
            if (getCheckBoxStates()[0] && !getCheckBoxStates()[1]) {
              startStr = st1.nextToken();
            }
            if (!getCheckBoxStates()[0] && getCheckBoxStates()[1]) {
              endStr = st1.nextToken();
            }

          }

          int start = 0;
          int end = 0;
          int start1 = 0;
          int end1 = 0;
          startStr = startStr.trim();
          // Forward range: "a-b" gives a to b, "-b" gives 0 to b, and anything else gives the
          // whole query. Values are parsed as decimals and truncated, and reversed bounds are
          // swapped. An end outside 0 to the query length becomes the length, and a start beyond
          // it becomes 0, so "0-100" on a 60-base query gives 0 to 60.
          int hyphen = startStr.indexOf("-", 0);
          if (hyphen == 0 && startStr.length() > 1) {
            start = 0;
            end = (int)Double.parseDouble(startStr.substring(hyphen + 1, startStr.length()));
          } else if (hyphen > 0) {
            start = (int)Double.parseDouble(startStr.substring(0, hyphen));
            end = (int)Double.parseDouble(startStr.substring(hyphen + 1, startStr.length()));
          } else {
            start = 0;
            end = query.length();
          }
          if (start > end) {
            start1 = end;
            end1 = start;
            start = start1;
            end = end1;
          }
          if (end < 0 || end > query.length()) {
            end = query.length();
          }
          if (start > query.length()) {
            start = 0;
          }

          int start_ = 0;
          int end_ = 0;
          int start_1 = 0;
          int end_1 = 0;
          endStr = endStr.trim();
          // start_ and end_ are indexes in rev_. "-100-0" gives 100 and 0, swapped to 0 to 100,
          // the last 100 query bases. A plain "a-b" is converted to length - a and length - b, so
          // on a 500-base query "400-500" also gives 0 to 100. Other forms use rev_ positions
          // length - 100 to length.
          int hyphen_ = endStr.indexOf("-", 0);
          // positions counted from the 3' end
          if (hyphen_ == 0 && endStr.length() > 1) {
            endStr = endStr.substring(1);
            hyphen_ = endStr.indexOf("-", 0);
            if (hyphen_ > 0) {
              start_ = (int)Double.parseDouble(endStr.substring(0, hyphen_));
              end_ = (int)Double.parseDouble(endStr.substring(hyphen_ + 1, endStr.length()));
            } else {
              start_ = Math.max(0, query.length() - 100);
              end_ = query.length();
            }
          } else if (hyphen_ > 0) {
            start_ = query.length() - (int)Double.parseDouble(endStr.substring(0, hyphen_));
            end_ = query.length() - (int)Double.parseDouble(endStr.substring(hyphen_ + 1, endStr.length()));
          } else {
            start_ = Math.max(0, query.length() - 100);
            end_ = query.length();
          }
          if (start_ > end_) {
            start_1 = end_;
            end_1 = start_;
            start_ = start_1;
            end_ = end_1;
          }
          if (end_ < 0 || end_ > query.length()) {
            end_ = query.length();
          }
          if (start_ > query.length()) {
            start_ = 0;
          }

          // target Tm
          int Tm = (int)Double.parseDouble(getTextFields()[2]);
          // "%GC"
          int tGC = 0;
          if (!getCombo()[0].equals("any")) {
            tGC = (int)Double.parseDouble(getCombo()[0]);
          }

          // 3' end
          String motif = getCombo()[1];
          boolean showPP = getCheckBoxStates()[3];
          // check %GC
          boolean checkGC = true;
          if (getCombo()[0].equals("any")) {
            checkGC = false;
          }
          // Always true (see getCheckBoxStates), so the Tm window always applies.
          boolean checkTm = getCheckBoxStates()[2];
          boolean motifB = true;
          if (motif.equals("any")) {
            motifB = false;
          }

          motif = motif.toUpperCase();
          // The "S G/C" item means the last base must match S.
          if (motif.equals("S G/C")) {
            motif = "S";
          }

          // The second primer is used as a filter only when it is filled in and dimer checking is
          // on.
          boolean checkpp = true;
          String primer_ = getTextFields()[3];
          if (primer_ == null || primer_.equals("sequence here") || primer_.equals("")) {
            checkpp = false;
          } else {
            primer_ = primer_.toUpperCase();
          }
          if (!showPP) {
            checkpp = false;
          }

          bgSpecificity = ch12.getSelectedItem();
          // Background data is loaded again for each sequence from the current species choice.
          if (chi.getState()) {
            species = ch11.getSelectedItem();
            bgSpecificity = ch12.getSelectedItem();
            BgData b = new BgData(species.toLowerCase());
            data = b.getData();
          }


          // check 2nd primer
          // and p-p dimer
          if (!getCheckBoxStates()[0] && !getCheckBoxStates()[1] && getCheckBoxStates()[2]) {
            // With neither direction chosen, the second primer's self-dimer result is appended and
            // shown, once for each sequence entry.
            primer_ = getTextFields()[3].toUpperCase();
            result = result + primer_ + " forms dimer: " + ppDimer(primer_, primer_);
            setResult(result);
          }

          // forward primers only
          if (getCheckBoxStates()[0] && !getCheckBoxStates()[1]) {
            list1 = findSinglePrimers(query, showPP, end, start, tGC, checkGC, Tm, checkTm, motif, motifB);

            if (checkpp) {
              list1 = ppDimer(list1, primer_);
            }

            if (chi.getState()) {
              list1 = checkBg(list1, bgSpecificity);
            }

            result = result + printList(list1, query, "Forward", newInfo_);
          }

          // reverse primers only
          if (getCheckBoxStates()[1] && !getCheckBoxStates()[0]) {
            // Uses the reverse range, whose indexes already refer to rev_.
            list2 = findSinglePrimers(rev_, showPP, end_, start_, tGC, checkGC, Tm, checkTm, motif, motifB);

            if (checkpp) {
              list2 = ppDimer(list2, primer_);
            }
            if (chi.getState()) {
              list2 = checkBg(list2, bgSpecificity);
            }

            result = result + printList(list2, query, "Reverse", newInfo_);
          }

          // both
          if (getCheckBoxStates()[0] && getCheckBoxStates()[1]) {
            int k2 = 0;
            list1 = findSinglePrimers(query, showPP, end, start, tGC, checkGC, Tm, checkTm, motif, motifB);
            list2 = findSinglePrimers(rev_, showPP, end_, start_, tGC, checkGC, Tm, checkTm, motif, motifB);
            if (chi.getState()) {
              list1 = checkBg(list1, bgSpecificity);
            }
            if (chi.getState()) {
              list2 = checkBg(list2, bgSpecificity);
            }

            String s3 = "";
            String s4 = "";
            for (int l2 = 0; l2 < list1.size(); l2++) {
              for (int l3 = 0; l3 < list2.size(); l3++) {
                if (showPP) {
                  s3 = list1.get(l2);
                  s4 = list2.get(l3);

                  // A pair is kept when the forward primer does not form a dimer with the reverse
                  // and both are longer than 12 bases. The forward primer goes first, so list3
                  // alternates.
                  if (!ppDimer(s3, s4) && s3.length() > 12 && s4.length() > 12) {
                    list3.add(s3);
                    k2++;
                    list3.add(s4);
                    k2++;
                  }
                  // skip ahead once enough pairs are found
                  if (list2.size() > 10 && list3.size() > 5) {
                    // Once list3 holds 6 entries (three pairs), a long list is sampled: with 50
                    // reverse candidates, l3 advances by 6 per step.
                    l3 = l3 + list2.size() / 10;
                  }

                }

              }

              if (list1.size() > 10 && list3.size() > 5) {
                l2 = l2 + list1.size() / 10;
              }
            }

            // Without dimer checking no pairs are built, and the two candidate lists are printed
            // separately.
            if (showPP) {
              result = result + printPairList(list3, query, newInfo_);


            } else {
              result = result + printList(list1, query, "Forward", newInfo_);
              result = result + "\n----------------------------------------------\n";
              result = result + printList(list2, query, "Reverse", newInfo_);
            }

          } // both

          // In multiplex mode each non-empty sequence's candidates (forward, reverse or
          // alternating pairs) are kept in list for checkMultiple.
          if (multimode) {
            if (getCheckBoxStates()[0] && !getCheckBoxStates()[1]) {
              list[i1 - j] = list1;

            }
            if (getCheckBoxStates()[1] && !getCheckBoxStates()[0]) {
              list[i1 - j] = list2;
            }
            if (getCheckBoxStates()[0] && getCheckBoxStates()[1]) {
              list[i1 - j] = list3;
            }
          }


        } // end of for loop over i1

        if (multimode) {
          LinkedList<String> s3List = checkMultiple(list, getCheckBoxStates()[0], getCheckBoxStates()[1]);
          int s5 = 0;
          // The multiplex output replaces the per-sequence lists built above.
          result = "";
          LinkedList<String> l3 = new LinkedList<String>();

          if (s3List.size() == 0) {
            result = "No multiplex primers found." + "\n---The regions you searched for primer pairs may have unblanced %GC content. Try adjust %GC or expand the regions.\n---See user instructions for suggestions.\n";
          }

          // s3List holds whole sets in the order of list, one entry or one forward/reverse pair
          // per sequence, matched with multi_inputs1 and infos1 by the same index.
          while (s5 < s3List.size()) {
            if (getCheckBoxStates()[0] && getCheckBoxStates()[1]) {
              for (int k4 = 0; k4 < list.length; k4++) {
                l3 = new LinkedList<String>();
                l3.add(s3List.get(s5));
                s5++;
                l3.add(s3List.get(s5));
                result = result + printPairList(l3, multi_inputs1[k4], infos1[k4]);
                s5++;
              }
            }

            if (getCheckBoxStates()[0] && !getCheckBoxStates()[1]) {
              for (int k4 = 0; k4 < list.length; k4++) {
                l3 = new LinkedList<String>();
                l3.add(s3List.get(s5));
                result = result + printList(l3, multi_inputs1[k4], "Forward", infos1[k4]);
                s5++;
              }
            }

            if (!getCheckBoxStates()[0] && getCheckBoxStates()[1]) {
              for (int k4 = 0; k4 < list.length; k4++) {
                l3 = new LinkedList<String>();
                l3.add(s3List.get(s5));
                result = result + printList(l3, multi_inputs1[k4], "Reverse", infos1[k4]);
                s5++;
              }
            }
            result = result + "\n----------------------------------------------\n";
          } //while

        }

        // stop clears shouldRun on this object only, so the outer loop ends after one pass and a
        // newer search keeps running; the result of a search that a later Go replaced is dropped.
        if (dpClass == this) {
          setResult(result);
        }
        stop();
      } //while shouldRun

    }

  } // end DesignP



  /**
   * A window where primers pasted one per line are checked against each other with
   * DesignP.ppDimer. GO strips the instruction text and Clear restores it.
   */
  public static class CheckDD extends Frame {
    private final PrimoMulti primo;

    public CheckDD(PrimoMulti primo) {
      super();
      this.primo = primo;
      setSize(300, 400);
      addWindowListener(
          new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
              dispose();
            }
          });
      setTitle("Primo Multiplex 3.6 - Check Dimers");
      setLocation(100, 100);
      setLayout(new BorderLayout());
      TextArea t1 = new TextArea(10, 20);
      TextArea t2 = new TextArea(10, 20);
      Panel p = new Panel();
      Button b1 = new Button("GO");
      Button b2 = new Button("Clear");

      p.add(b1);
      p.add(b2);

      add(t1, "North");
      add(t2, "Center");
      add(p, "South");

      t1.setText("To check whether your primers form dimers,\npaste sequences here (one primer per line):\n");
      t2.setText("Results:\n");


      b1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String s = t1.getText();
          // Everything up to and including the instruction text is dropped before parsing.
          if (s.indexOf("To check whether your primers form dimers,\npaste sequences here (one primer per line):\n") > -1) {
            s = s.substring(s.indexOf("To check whether your primers form dimers,\npaste sequences here (one primer per line):\n") + "To check whether your primers form dimers,\npaste sequences here (one primer per line):\n".length());
          }
          Vector<String> seq = getPrimers(s);
          t2.setText(warnDimers(seq));
        }
      });

      b2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          t1.setText("To check whether your primers form dimers,\npaste sequences here (one primer per line):\n");
          t2.setText("Results:\n");
        }
      });

    } // end of constructor

    /**
     * Each non-blank line becomes one uppercased primer with non-identifier characters removed. A
     * line of only digits becomes an empty string, which ppDimer never reports.
     */
    public Vector<String> getPrimers(String s) {
      Vector<String> t = new Vector<String>(100);
      StringTokenizer st = new StringTokenizer(s, "\n");
      while (st.hasMoreTokens()) {
        String s1 = st.nextToken().toUpperCase();
        s1 = primo.removeAllNonLetters(s1);
        t.addElement(s1);

      }
      return t;
    }

    /**
     * Tests each primer against itself and every later primer, in one direction only. A DesignP is
     * created if none exists, which is enough because ppDimer does not use the score matrix.
     */
    public String warnDimers(Vector<String> t) {
      String s = "";
      String s1 = "";
      String primer1 = "";
      if (primo.dpClass == null) {
        primo.dpClass = primo.new DesignP();
      }

      for (int i = 0; i < t.size(); i++) {
        primer1 = t.get(i);
        for (int k = i; k < t.size(); k++) {
          s1 = t.get(k);
          if (primo.dpClass.ppDimer(primer1, s1)) {
            s = s + primer1 + "\n" + s1 + "\n\n";
          }
        }
      }
      if (s.equals("")) {
        s = "No dimers found.\n";
      } else {
        s = "The following primer pairs form dimers:\n" + s;
      }
      return s;
    }

  } // end CheckDD

  /**
   * Runs the applet inside a plain Frame: init is called directly, and the frame is sized to the
   * applet and centred on the screen. Closing the window disposes the frame.
   */
  public static void main(String[] args) {
    PrimoMulti pro = new PrimoMulti();
    Frame f = new Frame();
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        f.dispose();
      }
    });
    f.setTitle("Primo Multiplex 3.4");
    f.add(pro, "Center");
    pro.init();
    f.setSize(appletW, appletH);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    f.setLocation((screen.width - f.getSize().width) / 2,
                  (screen.height - f.getSize().height) / 2);
    // The frame is shown only when the first argument is that exact text.
    if (args.length > 0 && args[0].equals("Primo Multiplex")) {
      f.setVisible(true);
    }

    f.setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
  }

} // end of PrimoMulti
