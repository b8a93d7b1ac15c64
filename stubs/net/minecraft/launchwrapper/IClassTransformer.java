// Stand-in for the launcher's class transformer interface, which the launch class loader calls
// for every class it loads. The running game supplies the real interface.
package net.minecraft.launchwrapper;

public interface IClassTransformer
{
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
