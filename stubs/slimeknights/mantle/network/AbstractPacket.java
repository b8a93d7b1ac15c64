// Stand-in for the library mod's packet base class. The running game supplies the real class.
package slimeknights.mantle.network;

public abstract class AbstractPacket
{
}
