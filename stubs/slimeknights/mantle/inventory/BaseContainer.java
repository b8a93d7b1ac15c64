// Stand-in for the library mod's base container: it remembers the station it was opened on.
// The running game supplies the real class.
package slimeknights.mantle.inventory;

import net.minecraft.inventory.Container;

public class BaseContainer extends Container
{
    private final Object station;

    public BaseContainer(final Object station) {
        this.station = station;
    }

    public boolean sameGui(final BaseContainer otherContainer) {
        return station.equals(otherContainer.station);
    }
}
