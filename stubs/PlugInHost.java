/**
 * Stand-in for the host program that loads plug-ins: creates the plug-in class named by the first
 * argument and runs it, as in "java -cp target/classes PlugInHost PlugInMulti".
 */
public class PlugInHost {

  public static void main(String[] args) throws Exception {
    PlugInI plugIn = (PlugInI)Class.forName(args[0]).getDeclaredConstructor().newInstance();
    plugIn.execute();
  }
}
