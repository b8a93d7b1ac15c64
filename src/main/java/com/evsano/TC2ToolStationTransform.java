/*
 * Rewrites the bytecode of a class passed in as raw bytes, swapping the body of its
 * handleServerSafe method for generated instructions that apply a ToolStationTextPacket's text as
 * a tool name. The generated handler reads the sending player's open container. If that container
 * is a ContainerToolStation, it calls setToolName on it. It then walks the players in the sender's
 * WorldServer, and for each whose open ContainerToolStation reports sameGui with the sender's, it
 * sets the same name and sends the packet to that player through TinkerNetwork.
 */
package com.evsano;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class TC2ToolStationTransform
{
    public static byte[] transform(byte[] basicClass) {
        final ClassReader classReader = new ClassReader(basicClass);
        // Passing the reader lets unchanged methods be copied from the source bytes. Flag 0 means
        // ASM computes neither frames nor max stack and locals, so the generated method must
        // supply its own visitFrame and visitMaxs calls.
        final ClassWriter classWriter = new ClassWriter(classReader, 0);
        // The visitor works at the ASM4 API level and must not use features from a later level.
        final ClassVisitor classVisitor = new ClassVisitor(Opcodes.ASM4, classWriter) {
            @Override
            public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
                // Replace handleServerSafe with a freshly generated body; the original method is dropped.
                if (name.equals("handleServerSafe")) {
                    // The replacement is declared public with the (NetHandlerPlayServer)V
                    // descriptor whatever the original's access and descriptor were, and it has no
                    // generic signature or thrown exceptions. Matching above uses the method name
                    // alone.
                    final MethodVisitor methodVisitor = super.visitMethod(Opcodes.ACC_PUBLIC, "handleServerSafe", "(Lnet/minecraft/network/NetHandlerPlayServer;)V", null, null);
                    methodVisitor.visitCode();
                    final Label startLabel = new Label();
                    methodVisitor.visitLabel(startLabel);
                    methodVisitor.visitLineNumber(38, startLabel);
                    // Slot 0 holds the packet (this) and slot 1 the NetHandlerPlayServer argument;
                    // the next steps read the EntityPlayerMP in field_147369_b and store its
                    // field_71070_bA container in slot 2.
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/network/NetHandlerPlayServer", "field_147369_b", "Lnet/minecraft/entity/player/EntityPlayerMP;");
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/player/EntityPlayerMP", "field_71070_bA", "Lnet/minecraft/inventory/Container;");
                    methodVisitor.visitVarInsn(Opcodes.ASTORE, 2);
                    final Label containerLabel = new Label();
                    methodVisitor.visitLabel(containerLabel);
                    methodVisitor.visitLineNumber(39, containerLabel);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
                    methodVisitor.visitTypeInsn(Opcodes.INSTANCEOF, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    final Label endLabel = new Label();
                    // If the sender's container is not a ContainerToolStation, control jumps
                    // straight to the return, skipping both the rename and the loop.
                    methodVisitor.visitJumpInsn(Opcodes.IFEQ, endLabel);
                    final Label renameSenderLabel = new Label();
                    methodVisitor.visitLabel(renameSenderLabel);
                    methodVisitor.visitLineNumber(40, renameSenderLabel);
                    // Casting the container and then pushing the packet's text gives setToolName
                    // its receiver and argument; two values is the deepest the stack gets, which
                    // is why max stack is 2.
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
                    methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "slimeknights/tconstruct/tools/common/network/ToolStationTextPacket", "text", "Ljava/lang/String;");
                    methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation", "setToolName", "(Ljava/lang/String;)V", false);
                    final Label serverLabel = new Label();
                    methodVisitor.visitLabel(serverLabel);
                    methodVisitor.visitLineNumber(43, serverLabel);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/network/NetHandlerPlayServer", "field_147369_b", "Lnet/minecraft/entity/player/EntityPlayerMP;");
                    methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/entity/player/EntityPlayerMP", "func_71121_q", "()Lnet/minecraft/world/WorldServer;", false);
                    // Slot 3 keeps the WorldServer returned by func_71121_q on the sending player,
                    // so the loop only visits that world's field_73010_i list.
                    methodVisitor.visitVarInsn(Opcodes.ASTORE, 3);
                    final Label playersLabel = new Label();
                    methodVisitor.visitLabel(playersLabel);
                    methodVisitor.visitLineNumber(44, playersLabel);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/WorldServer", "field_73010_i", "Ljava/util/List;");
                    methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "iterator", "()Ljava/util/Iterator;", true);
                    methodVisitor.visitVarInsn(Opcodes.ASTORE, 4);
                    final Label loopLabel = new Label();
                    methodVisitor.visitLabel(loopLabel);
                    // Loop-head frame: on top of this and the handler, three locals are appended
                    // (container, world, iterator) with an empty stack; the backward GOTO from
                    // continueLabel needs this frame to verify.
                    methodVisitor.visitFrame(Opcodes.F_APPEND, 3, new Object[] { "net/minecraft/inventory/Container", "net/minecraft/world/WorldServer", "java/util/Iterator" }, 0, null);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
                    methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
                    // An exhausted iterator leaves through the same endLabel as the
                    // non-tool-station case.
                    methodVisitor.visitJumpInsn(Opcodes.IFEQ, endLabel);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
                    methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
                    // Each list element is cast to EntityPlayer and kept in slot 5; an element of
                    // another type would throw ClassCastException here.
                    methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/entity/player/EntityPlayer");
                    methodVisitor.visitVarInsn(Opcodes.ASTORE, 5);
                    final Label playerLabel = new Label();
                    methodVisitor.visitLabel(playerLabel);
                    methodVisitor.visitLineNumber(45, playerLabel);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/player/EntityPlayer", "field_71070_bA", "Lnet/minecraft/inventory/Container;");
                    // Players whose open container is not a ContainerToolStation are skipped by
                    // jumping to continueLabel.
                    methodVisitor.visitTypeInsn(Opcodes.INSTANCEOF, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    final Label continueLabel = new Label();
                    methodVisitor.visitJumpInsn(Opcodes.IFEQ, continueLabel);
                    final Label sameGuiLabel = new Label();
                    methodVisitor.visitLabel(sameGuiLabel);
                    methodVisitor.visitLineNumber(46, sameGuiLabel);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
                    methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/player/EntityPlayer", "field_71070_bA", "Lnet/minecraft/inventory/Container;");
                    methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    // sameGui runs on the sender's container with the other player's container as
                    // argument; a false result also skips to continueLabel, so only players in the
                    // same tool station GUI are updated.
                    methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation", "sameGui", "(Lslimeknights/mantle/inventory/BaseContainer;)Z", false);
                    methodVisitor.visitJumpInsn(Opcodes.IFEQ, continueLabel);
                    final Label renamePlayerLabel = new Label();
                    methodVisitor.visitLabel(renamePlayerLabel);
                    methodVisitor.visitLineNumber(47, renamePlayerLabel);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/player/EntityPlayer", "field_71070_bA", "Lnet/minecraft/inventory/Container;");
                    methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
                    methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "slimeknights/tconstruct/tools/common/network/ToolStationTextPacket", "text", "Ljava/lang/String;");
                    methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation", "setToolName", "(Ljava/lang/String;)V", false);
                    final Label sendLabel = new Label();
                    methodVisitor.visitLabel(sendLabel);
                    methodVisitor.visitLineNumber(48, sendLabel);
                    // Pushes the packet and the player cast to EntityPlayerMP for
                    // TinkerNetwork.sendTo. The sender is not excluded from the loop, so it is
                    // treated like any other matching player.
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
                    methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
                    methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/entity/player/EntityPlayerMP");
                    methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "slimeknights/tconstruct/common/TinkerNetwork", "sendTo", "(Lslimeknights/mantle/network/AbstractPacket;Lnet/minecraft/entity/player/EntityPlayerMP;)V", false);
                    methodVisitor.visitLabel(continueLabel);
                    methodVisitor.visitLineNumber(51, continueLabel);
                    // continueLabel is reached by fall-through after sending and by both skip
                    // jumps, all with the loop-head locals and an empty stack, so F_SAME fits
                    // every path.
                    methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    methodVisitor.visitJumpInsn(Opcodes.GOTO, loopLabel);
                    methodVisitor.visitLabel(endLabel);
                    methodVisitor.visitLineNumber(53, endLabel);
                    // endLabel is reached with three locals from the first instanceof jump and
                    // with five from the loop exit; F_CHOP 2 drops the world and iterator, leaving
                    // this, handler and container, which both paths satisfy.
                    methodVisitor.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
                    methodVisitor.visitInsn(Opcodes.RETURN);
                    final Label scopeEndLabel = new Label();
                    methodVisitor.visitLabel(scopeEndLabel);
                    // Debug entries only: player is scoped to one loop body, server runs from its
                    // store to endLabel, and the other three span the whole method; slot 4's
                    // iterator has none.
                    methodVisitor.visitLocalVariable("player", "Lnet/minecraft/entity/player/EntityPlayer;", null, playerLabel, continueLabel, 5);
                    methodVisitor.visitLocalVariable("server", "Lnet/minecraft/world/WorldServer;", null, playersLabel, endLabel, 3);
                    methodVisitor.visitLocalVariable("this", "Lslimeknights/tconstruct/tools/common/network/ToolStationTextPacket;", null, startLabel, scopeEndLabel, 0);
                    methodVisitor.visitLocalVariable("netHandler", "Lnet/minecraft/network/NetHandlerPlayServer;", null, startLabel, scopeEndLabel, 1);
                    methodVisitor.visitLocalVariable("container", "Lnet/minecraft/inventory/Container;", null, containerLabel, scopeEndLabel, 2);
                    // Locals occupy slots 0 through 5, hence 6; both values must be given by hand
                    // because the writer was created with flag 0.
                    methodVisitor.visitMaxs(2, 6);
                    methodVisitor.visitEnd();
                    // Returning null gives the reader no visitor for the original method, so its
                    // code is dropped; the generated body was already written through
                    // super.visitMethod.
                    return null;
                }
                // Every other method is copied to the writer as it is.
                return super.visitMethod(access, name, desc, signature, exceptions);
            }
        };
        // Drives the reader over the whole class, calling visitMethod above once per method.
        classReader.accept(classVisitor, Opcodes.ASM4);
        // Serializes the class as rebuilt by the writer, including the replaced method.
        return classWriter.toByteArray();
    }
}
