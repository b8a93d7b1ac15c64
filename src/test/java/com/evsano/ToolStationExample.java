package com.evsano;

import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import slimeknights.tconstruct.tools.common.inventory.ContainerToolStation;

/**
 * Renames a tool as the game would: arguments are the new name, then one word a player, the
 * first being the sender: a tool station's label, or "-" for another container.
 */
public class ToolStationExample
{
    public static void main(final String[] args) throws Exception {
        // Needs the name and at least the sender.
        if (args.length < 2) {
            System.out.println("usage: NAME SENDER [PLAYER ...], each player a station label or -");
            return;
        }
        // Players start at args[1], so each player's index matches args[index + 1] below.
        final List<EntityPlayerMP> players = GameHost.world(Arrays.copyOfRange(args, 1, args.length));
        new GameHost().rename(args[0], players.get(0));
        for (int index = 0; index < players.size(); index++) {
            final EntityPlayerMP player = players.get(index);
            final String open = args[index + 1];
            // Players with another container have no tool name and print none, as do stations left
            // unrenamed.
            final String toolName = player.field_71070_bA instanceof ContainerToolStation ? ((ContainerToolStation)player.field_71070_bA).toolName : null;
            System.out.println("player " + (index + 1) + ": " + (open.equals("-") ? "other container" : "tool station " + open)
                + ", tool name " + (toolName == null ? "none" : toolName) + ", packets sent " + player.receivedPackets.size());
        }
    }
}
