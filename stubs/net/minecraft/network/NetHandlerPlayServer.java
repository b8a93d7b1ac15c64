// Stand-in for the game's server-side network handler: only the sending player, read by the
// transformed packet handler. The running game supplies the real class.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;

public class NetHandlerPlayServer
{
    public EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(final EntityPlayerMP player) {
        this.field_147369_b = player;
    }
}
