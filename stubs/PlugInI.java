/**
 * Stand-in for the interface of the host program that loads plug-ins such as PlugInMulti; that
 * host can't be had here.
 */
public interface PlugInI {
  void execute();
}
