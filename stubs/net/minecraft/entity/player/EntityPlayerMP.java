// Stand-in for the game's server-side player: the world it is in, and the packets it was sent so
// that a run can show them. The running game supplies the real class.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.WorldServer;

public class EntityPlayerMP extends EntityPlayer
{
    public final List<Object> receivedPackets = new ArrayList<>();
    private final WorldServer world;

    public EntityPlayerMP(final WorldServer world) {
        this.world = world;
    }

    public WorldServer func_71121_q() {
        return world;
    }
}
