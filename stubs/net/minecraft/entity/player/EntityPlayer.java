// Stand-in for the game's player: only the container the player has open.
// The running game supplies the real class.
package net.minecraft.entity.player;

import net.minecraft.inventory.Container;

public class EntityPlayer
{
    /**
     * Starts null in this stub; the game starts it at the player's inventory container.
     */
    public Container field_71070_bA;
}
