// Stand-in for the patched mod's network: sending a packet only records it on the player.
// The running game supplies the real class.
package slimeknights.tconstruct.common;

import net.minecraft.entity.player.EntityPlayerMP;
import slimeknights.mantle.network.AbstractPacket;

public class TinkerNetwork
{
    public static void sendTo(final AbstractPacket packet, final EntityPlayerMP player) {
        player.receivedPackets.add(packet);
    }
}
