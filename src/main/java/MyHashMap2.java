import java.util.HashMap;

// maps one-letter codes to the code they pair with
public class MyHashMap2 extends HashMap<String, String> {
}
