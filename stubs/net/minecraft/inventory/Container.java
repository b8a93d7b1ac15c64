// Stand-in for the game's container, the inventory screen a player has open.
// The running game supplies the real class.
package net.minecraft.inventory;

public class Container
{
}
