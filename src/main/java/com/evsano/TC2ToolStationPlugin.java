package com.evsano;

import java.util.Map;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

/**
 * The coremod's start: the jar's FMLCorePlugin manifest attribute names this class, which also
 * serves as the one transformer it names, handing the rename packet to TC2ToolStationTransform.
 */
public class TC2ToolStationPlugin implements IFMLLoadingPlugin, IClassTransformer
{
    private static final String PACKET_CLASS = "slimeknights.tconstruct.tools.common.network.ToolStationTextPacket";

    @Override
    public String[] getASMTransformerClass() {
        // The plugin lists itself, so the loader builds a second instance by name; keep a public
        // no-argument constructor.
        return new String[] { TC2ToolStationPlugin.class.getName() };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(final Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }

    @Override
    public byte[] transform(final String name, final String transformedName, final byte[] basicClass) {
        // Matched on the remapped, dotted transformedName; every other class comes back as the
        // very same array, which otherClassesPassUnchanged checks.
        if (PACKET_CLASS.equals(transformedName)) {
            return TC2ToolStationTransform.transform(basicClass);
        }
        return basicClass;
    }
}
