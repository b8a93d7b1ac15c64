package com.evsano;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;
import slimeknights.tconstruct.tools.common.inventory.ContainerToolStation;
import slimeknights.tconstruct.tools.common.network.ToolStationTextPacket;

/**
 * Does the game's part for the example and the tests: creates the coremod's plugin and the
 * transformers it names, loads the rename packet through them as the launch class loader does,
 * and hands the packet to its server-side handler as the network thread does.
 */
public class GameHost extends ClassLoader
{
    public static final String PACKET_CLASS = ToolStationTextPacket.class.getName();

    private final List<IClassTransformer> transformers = new ArrayList<>();

    public GameHost() throws ReflectiveOperationException {
        // Parent is the test loader, so every class except the one defined in rename resolves
        // there, including the packet's base and handler types.
        super(GameHost.class.getClassLoader());
        final IFMLLoadingPlugin plugin = new TC2ToolStationPlugin();
        for (final String transformerClass : plugin.getASMTransformerClass()) {
            // Each listed transformer is created by name through its no-argument constructor, so a
            // listed class without one fails here.
            transformers.add((IClassTransformer)Class.forName(transformerClass).getDeclaredConstructor().newInstance());
        }
    }

    public static byte[] classBytes(final String name) throws Exception {
        // Paths.get on the resource URI needs the class to be a file on disk, not an entry in a
        // jar.
        return Files.readAllBytes(Paths.get(GameHost.class.getResource("/" + name.replace('.', '/') + ".class").toURI()));
    }

    public byte[] transform(final String name, final byte[] basicClass) {
        byte[] bytes = basicClass;
        for (final IClassTransformer transformer : transformers) {
            // Both names are the same because no remapping happens here; each transformer gets the
            // bytes the previous one returned, in listed order.
            bytes = transformer.transform(name, name, bytes);
        }
        return bytes;
    }

    /** One word a player, the first being the sender: a station's label, or "-" for another container. */
    public static List<EntityPlayerMP> world(final String... openContainers) {
        final WorldServer world = new WorldServer();
        final List<EntityPlayerMP> players = new ArrayList<>();
        for (final String openContainer : openContainers) {
            final EntityPlayerMP player = new EntityPlayerMP(world);
            // Players given the same label share a station, since sameGui compares labels with
            // equals.
            player.field_71070_bA = openContainer.equals("-") ? new Container() : new ContainerToolStation(openContainer);
            world.field_73010_i.add(player);
            players.add(player);
        }
        return players;
    }

    public void rename(final String toolName, final EntityPlayerMP sender) throws Exception {
        final byte[] bytes = transform(PACKET_CLASS, classBytes(PACKET_CLASS));
        // Defined in this loader rather than loaded from the parent, so the transformed bytes are
        // what runs; defining the name twice in one loader throws LinkageError, so use a new
        // GameHost per rename.
        final Class<?> packetClass = defineClass(PACKET_CLASS, bytes, 0, bytes.length);
        // Reached by reflection because this class differs from the ToolStationTextPacket the test
        // code compiled against, so a cast would fail.
        final Object packet = packetClass.getConstructor(String.class).newInstance(toolName);
        packetClass.getMethod("handleServerSafe", NetHandlerPlayServer.class).invoke(packet, new NetHandlerPlayServer(sender));
    }
}
