/*
 * Drives the GUI without a user. It opens the window through ServerUnpackerGui.create, finds the
 * panel bordered "Unpack" by walking the component tree, and fakes a drop of a bad file followed
 * by a real pack. It then polls the log area and progress bar before checking the logged lines,
 * the bar value and an extracted file.
 */
package com.gardevia.serverUnpacker.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardevia.serverUnpacker.util.PackExtractorTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ServerUnpackerGuiTest {
    /**
     * Walks depth-first with each parent before its children, flattening every nested container.
     */
    private static Stream<Component> tree(Component component) {
        Stream<Component> children = component instanceof Container container
                ? Arrays.stream(container.getComponents()).flatMap(ServerUnpackerGuiTest::tree) : Stream.empty();
        return Stream.concat(Stream.of(component), children);
    }

    /**
     * Returns the first match in tree order and throws NoSuchElementException when none exists.
     */
    private static <T> T find(Frame frame, Class<T> type) {
        return tree(frame).filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    public void droppedPacksAreExtractedAndLogged(@TempDir Path dir) throws Exception {
        Path bad = Files.writeString(dir.resolve("bad.zip"), "not a zip");
        Path pack = PackExtractorTest.writePack(dir.resolve("server-pack.zip"));
        ServerUnpackerGui.create();
        // The frame is chosen by title from all frames the JVM holds.
        Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> "Server Unpacker".equals(f.getTitle())).findFirst().orElseThrow();
        JPanel unpackPanel = tree(frame).filter(c -> c instanceof JPanel panel && panel.getBorder() instanceof TitledBorder border
                && "Unpack".equals(border.getTitle())).map(JPanel.class::cast).findFirst().orElseThrow();

        // Offers only the Java file-list flavor and lists bad before pack, so the failure is
        // handled first.
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {return new DataFlavor[]{DataFlavor.javaFileListFlavor};}
            public boolean isDataFlavorSupported(DataFlavor flavor) {return DataFlavor.javaFileListFlavor.equals(flavor);}
            public Object getTransferData(DataFlavor flavor) {return List.of(bad.toFile(), pack.toFile());}
        };
        // Calls drop directly on the panel's drop target, with an event subclass that returns the
        // fake transferable instead of a real drag.
        unpackPanel.getDropTarget().drop(new DropTargetDropEvent(unpackPanel.getDropTarget().getDropTargetContext(),
                new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override
            public Transferable getTransferable() {return files;}
        });

        JTextArea log = find(frame, JTextArea.class);
        JProgressBar progressBar = find(frame, JProgressBar.class);
        String[] expected = {"Extracted assets/minecraft/lang/en_us.json", "An exception was thrown", "Finished!"};
        // Polls every 50 ms for up to 200 tries, about 10 seconds, stopping once the bar reads 100
        // and every expected text appears. The assertions below run even if the wait runs out.
        for (int i = 0; i < 200 && !(progressBar.getValue() == 100 && Arrays.stream(expected).allMatch(log.getText()::contains)); i++) Thread.sleep(50);

        for (String line : expected) assertTrue(log.getText().contains(line), log.getText());
        assertEquals(100, progressBar.getValue());
        // pack.mcmeta is the top-level entry, whereas the log check above covers the nested one.
        assertTrue(Files.isRegularFile(dir.resolve("extracted/server-pack/pack.mcmeta")));
    }
}
