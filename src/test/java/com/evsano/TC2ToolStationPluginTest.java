/*
 * Tests the coremod end to end: GameHost builds players with open containers, loads the rename
 * packet through the plugin's transformers and runs its server handler for the first player, and
 * the assertions read back tool names and recorded packets.
 */
package com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.Test;
import slimeknights.tconstruct.tools.common.inventory.ContainerToolStation;

public class TC2ToolStationPluginTest
{
    /**
     * The cast fails for a player built with "-", so only players given a station label may be
     * passed.
     */
    private static String toolName(final EntityPlayerMP player) {
        return ((ContainerToolStation)player.field_71070_bA).toolName;
    }

    @Test
    public void renameReachesEveryPlayerAtTheSendersStation() throws Exception {
        // The sender sits at station A, so the tests expect both A players, the sender included,
        // to get the name and one packet each, while B and "-" get neither.
        final List<EntityPlayerMP> players = GameHost.world("A", "A", "B", "-");
        new GameHost().rename("Excalibur", players.get(0));
        assertEquals("Excalibur", toolName(players.get(0)));
        assertEquals("Excalibur", toolName(players.get(1)));
        assertNull(toolName(players.get(2)));
        assertEquals(1, players.get(0).receivedPackets.size());
        assertEquals(1, players.get(1).receivedPackets.size());
        assertEquals(0, players.get(2).receivedPackets.size());
        assertEquals(0, players.get(3).receivedPackets.size());
    }

    @Test
    public void senderWithoutToolStationChangesNothing() throws Exception {
        final List<EntityPlayerMP> players = GameHost.world("-", "A", "A");
        new GameHost().rename("Excalibur", players.get(0));
        assertNull(toolName(players.get(1)));
        assertNull(toolName(players.get(2)));
        // A sender without a tool station leaves other players untouched even when they share a
        // station.
        assertEquals(0, players.get(1).receivedPackets.size() + players.get(2).receivedPackets.size());
    }

    @Test
    public void otherClassesPassUnchanged() throws Exception {
        final String name = "slimeknights.mantle.network.AbstractPacket";
        final byte[] bytes = GameHost.classBytes(name);
        // assertSame requires the very array passed in, so any copy or rewrite of another class
        // fails.
        assertSame(bytes, new GameHost().transform(name, bytes));
    }
}
