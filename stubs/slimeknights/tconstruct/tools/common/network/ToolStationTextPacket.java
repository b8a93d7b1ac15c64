// Stand-in for the patched mod's rename packet. handleServerSafe is left empty: the coremod
// replaces its body, so an untransformed packet renames nothing. The running game supplies the
// real class.
package slimeknights.tconstruct.tools.common.network;

import net.minecraft.network.NetHandlerPlayServer;
import slimeknights.mantle.network.AbstractPacket;

public class ToolStationTextPacket extends AbstractPacket
{
    public String text;

    public ToolStationTextPacket(final String text) {
        this.text = text;
    }

    public void handleServerSafe(final NetHandlerPlayServer netHandler) {
    }
}
