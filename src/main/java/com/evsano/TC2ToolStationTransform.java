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
        // Flag 0 turns off automatic max and frame computation, so the visitMaxs and visitFrame
        // calls below must be kept in step by hand whenever the generated instructions change.
        // Passing the reader lets untouched methods be copied through unchanged.
        final ClassWriter classWriter = new ClassWriter(classReader, 0);
        // The visitor works at the ASM4 API level and must not use features from a later level.
        final ClassVisitor classVisitor = new ClassVisitor(Opcodes.ASM4, classWriter) {
            @Override
            public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
                // Replace handleServerSafe with a freshly generated body; the original method is dropped.
                if (name.equals("handleServerSafe")) {
                    // The access flags and descriptor are fixed here, whatever the original method
                    // declared, so the replacement is always public and takes a single
                    // NetHandlerPlayServer.
                    final MethodVisitor visitMethod = super.visitMethod(Opcodes.ACC_PUBLIC, "handleServerSafe", "(Lnet/minecraft/network/NetHandlerPlayServer;)V", null, null);
                    visitMethod.visitCode();
                    final Label label = new Label();
                    visitMethod.visitLabel(label);
                    visitMethod.visitLineNumber(38, label);
                    // Slot 0 is the packet and slot 1 the handler; slot 2 keeps the sender's open
                    // container for the rest of the method.
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 1);
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/network/NetHandlerPlayServer", "field_147369_b", "Lnet/minecraft/entity/player/EntityPlayerMP;");
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/player/EntityPlayerMP", "field_71070_bA", "Lnet/minecraft/inventory/Container;");
                    visitMethod.visitVarInsn(Opcodes.ASTORE, 2);
                    final Label label2 = new Label();
                    visitMethod.visitLabel(label2);
                    visitMethod.visitLineNumber(39, label2);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 2);
                    visitMethod.visitTypeInsn(Opcodes.INSTANCEOF, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    final Label endLabel = new Label();
                    // If the sender has no tool station open, the method returns without touching
                    // anything.
                    visitMethod.visitJumpInsn(Opcodes.IFEQ, endLabel);
                    final Label label3 = new Label();
                    visitMethod.visitLabel(label3);
                    visitMethod.visitLineNumber(40, label3);
                    // The sender's own station is renamed before anyone else is notified.
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 2);
                    visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "slimeknights/tconstruct/tools/common/network/ToolStationTextPacket", "text", "Ljava/lang/String;");
                    visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation", "setToolName", "(Ljava/lang/String;)V", false);
                    final Label label4 = new Label();
                    visitMethod.visitLabel(label4);
                    visitMethod.visitLineNumber(43, label4);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 1);
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/network/NetHandlerPlayServer", "field_147369_b", "Lnet/minecraft/entity/player/EntityPlayerMP;");
                    visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/entity/player/EntityPlayerMP", "func_71121_q", "()Lnet/minecraft/world/WorldServer;", false);
                    visitMethod.visitVarInsn(Opcodes.ASTORE, 3);
                    final Label label5 = new Label();
                    visitMethod.visitLabel(label5);
                    visitMethod.visitLineNumber(44, label5);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 3);
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/WorldServer", "field_73010_i", "Ljava/util/List;");
                    // Walks the world's player list; slot 3 holds the world and slot 4 the
                    // iterator.
                    visitMethod.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "iterator", "()Ljava/util/Iterator;", true);
                    visitMethod.visitVarInsn(Opcodes.ASTORE, 4);
                    final Label loopLabel = new Label();
                    visitMethod.visitLabel(loopLabel);
                    // An append frame (type 1) adding three locals to the implicit this/handler
                    // frame; its types must match slots 2 to 4 exactly, or verification fails.
                    visitMethod.visitFrame(Opcodes.F_APPEND, 3, new Object[] { "net/minecraft/inventory/Container", "net/minecraft/world/WorldServer", "java/util/Iterator" }, 0, null);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 4);
                    visitMethod.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
                    visitMethod.visitJumpInsn(Opcodes.IFEQ, endLabel);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 4);
                    visitMethod.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
                    // Every element is cast to EntityPlayer, and later to EntityPlayerMP, so a
                    // list entry of any other type throws ClassCastException.
                    visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/entity/player/EntityPlayer");
                    visitMethod.visitVarInsn(Opcodes.ASTORE, 5);
                    final Label label6 = new Label();
                    visitMethod.visitLabel(label6);
                    visitMethod.visitLineNumber(45, label6);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 5);
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/player/EntityPlayer", "field_71070_bA", "Lnet/minecraft/inventory/Container;");
                    visitMethod.visitTypeInsn(Opcodes.INSTANCEOF, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    final Label continueLabel = new Label();
                    // Players whose open container is not a tool station are skipped.
                    visitMethod.visitJumpInsn(Opcodes.IFEQ, continueLabel);
                    final Label label7 = new Label();
                    visitMethod.visitLabel(label7);
                    visitMethod.visitLineNumber(46, label7);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 2);
                    visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 5);
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/player/EntityPlayer", "field_71070_bA", "Lnet/minecraft/inventory/Container;");
                    visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    // sameGui decides which other stations share the sender's; only those receive
                    // the new name.
                    visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation", "sameGui", "(Lslimeknights/mantle/inventory/BaseContainer;)Z", false);
                    visitMethod.visitJumpInsn(Opcodes.IFEQ, continueLabel);
                    final Label label8 = new Label();
                    visitMethod.visitLabel(label8);
                    visitMethod.visitLineNumber(47, label8);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 5);
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/player/EntityPlayer", "field_71070_bA", "Lnet/minecraft/inventory/Container;");
                    visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation");
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
                    visitMethod.visitFieldInsn(Opcodes.GETFIELD, "slimeknights/tconstruct/tools/common/network/ToolStationTextPacket", "text", "Ljava/lang/String;");
                    visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "slimeknights/tconstruct/tools/common/inventory/ContainerToolStation", "setToolName", "(Ljava/lang/String;)V", false);
                    final Label label9 = new Label();
                    visitMethod.visitLabel(label9);
                    visitMethod.visitLineNumber(48, label9);
                    // The same packet object is resent to each matching player.
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
                    visitMethod.visitVarInsn(Opcodes.ALOAD, 5);
                    visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/entity/player/EntityPlayerMP");
                    visitMethod.visitMethodInsn(Opcodes.INVOKESTATIC, "slimeknights/tconstruct/common/TinkerNetwork", "sendTo", "(Lslimeknights/mantle/network/AbstractPacket;Lnet/minecraft/entity/player/EntityPlayerMP;)V", false);
                    // All skip branches join here before jumping back to the loop head.
                    visitMethod.visitLabel(continueLabel);
                    visitMethod.visitLineNumber(51, continueLabel);
                    // A same frame (type 3): locals match the loop head, since slot 5 is not part
                    // of any declared frame.
                    visitMethod.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    visitMethod.visitJumpInsn(Opcodes.GOTO, loopLabel);
                    // Reached both from the first instanceof test and from loop exit, so its frame
                    // must fit both paths.
                    visitMethod.visitLabel(endLabel);
                    visitMethod.visitLineNumber(53, endLabel);
                    // A chop frame (type 2) dropping the world and iterator, leaving this, handler
                    // and container, which is the state the early exit jumps in with.
                    visitMethod.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
                    visitMethod.visitInsn(Opcodes.RETURN);
                    final Label label10 = new Label();
                    visitMethod.visitLabel(label10);
                    // Debug ranges only; they do not affect execution but should cover the labels
                    // where each slot is live.
                    visitMethod.visitLocalVariable("player", "Lnet/minecraft/entity/player/EntityPlayer;", null, label6, continueLabel, 5);
                    visitMethod.visitLocalVariable("server", "Lnet/minecraft/world/WorldServer;", null, label5, endLabel, 3);
                    visitMethod.visitLocalVariable("this", "Lslimeknights/tconstruct/tools/common/network/ToolStationTextPacket;", null, label, label10, 0);
                    visitMethod.visitLocalVariable("netHandler", "Lnet/minecraft/network/NetHandlerPlayServer;", null, label, label10, 1);
                    visitMethod.visitLocalVariable("container", "Lnet/minecraft/inventory/Container;", null, label2, label10, 2);
                    // Max stack is 2 (receiver plus one argument at every call) and six locals
                    // cover slots 0 to 5; adding a deeper call or a new slot means raising these.
                    visitMethod.visitMaxs(2, 6);
                    visitMethod.visitEnd();
                    // Returning null drops the original method body; the replacement above was
                    // already written to the class writer.
                    return null;
                }
                return super.visitMethod(access, name, desc, signature, exceptions);
            }
        };
        classReader.accept(classVisitor, Opcodes.ASM4);
        return classWriter.toByteArray();
    }
}
