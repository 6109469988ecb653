/**
 * Scores shared by DesignP: the IUPAC codes in toInd's order, which codes can pair with the same
 * base, and the nearest-neighbour parameters for the Tm.
 */
public class ScoreMatrix {

  // the 16 IUPAC codes, indexed as in DesignP.toInd
  public static final String seq = "ACGTUMRWSYKVHDBN";

  // 1 when the two codes can stand for a common base (U stands for T), else 0
  public static final int[][] matrix = {
    {1, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 1}, // A
    {0, 1, 0, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1}, // C
    {0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1, 1, 1}, // G
    {0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 1}, // T
    {0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 1}, // U
    {1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1}, // M
    {1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1}, // R
    {1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1}, // W
    {0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1}, // S
    {0, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // Y
    {0, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // K
    {1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // V
    {1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // H
    {1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // D
    {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // B
    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}  // N
  };

  // nearest-neighbour enthalpy in kcal/mol, SantaLucia (1998); row the 5' base, column the 3'
  // base, both in A, C, G, T order
  public static final double[][] nnHMatrix = {
    {-7.9, -8.4, -7.8, -7.2},
    {-8.5, -8.0, -10.6, -7.8},
    {-8.2, -9.8, -8.0, -8.4},
    {-7.2, -8.2, -8.5, -7.9}
  };

  // nearest-neighbour entropy in cal/(K mol), same order
  public static final double[][] nnSMatrix = {
    {-22.2, -22.4, -21.0, -20.4},
    {-22.7, -19.9, -27.2, -21.0},
    {-22.2, -24.4, -19.9, -22.4},
    {-21.3, -22.2, -22.7, -22.2}
  };
}
