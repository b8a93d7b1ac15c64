// Stand-in for the patched mod's tool station container: it keeps the tool name it is given.
// The running game supplies the real class.
package slimeknights.tconstruct.tools.common.inventory;

import slimeknights.mantle.inventory.BaseContainer;

public class ContainerToolStation extends BaseContainer
{
    public String toolName;

    public ContainerToolStation(final Object station) {
        super(station);
    }

    public void setToolName(final String toolName) {
        this.toolName = toolName;
    }
}
