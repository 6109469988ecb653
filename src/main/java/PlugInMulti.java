/**
 * Implements PlugInI by running PrimoMulti's main entry point with one fixed argument, "Primo
 * Multiplex".
 */
public class PlugInMulti implements PlugInI {
   public void execute() {
      String args[] = { "Primo Multiplex" };
      PrimoMulti.main(args);
   }
}
