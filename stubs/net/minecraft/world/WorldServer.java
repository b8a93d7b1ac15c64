// Stand-in for the game's server-side world: only its list of players.
// The running game supplies the real class.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public class WorldServer
{
    public final List<EntityPlayer> field_73010_i = new ArrayList<>();
}
