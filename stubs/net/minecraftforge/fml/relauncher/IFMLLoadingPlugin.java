// Stand-in for Forge's coremod plugin interface, the class that a jar's FMLCorePlugin manifest
// attribute names. The running game supplies the real interface.
package net.minecraftforge.fml.relauncher;

import java.util.Map;

public interface IFMLLoadingPlugin
{
    String[] getASMTransformerClass();

    String getModContainerClass();

    String getSetupClass();

    void injectData(Map<String, Object> data);

    String getAccessTransformerClass();
}
