import java.util.Vector;

// vector of primer sequences
public class VectorStr extends Vector<String> {

  public VectorStr(int capacity) {
    super(capacity);
  }
}
