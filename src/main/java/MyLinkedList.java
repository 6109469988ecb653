import java.util.LinkedList;

// list of primer sequences
public class MyLinkedList extends LinkedList<String> {
}
