import java.util.HashMap;

// maps one-letter codes to a number, such as a base's Tm or GC share
public class MyHashMap extends HashMap<String, Double> {
}
