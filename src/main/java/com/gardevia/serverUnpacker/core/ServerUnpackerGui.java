/*
 * Swing front end that lets a user pick or drop archive files and unpacks each one on a background
 * thread through ServerUnpackerCli.extractPack. create() builds the window and redirects the
 * shared LOGGER into a LoggerHandler, whose records land in the log area through appendLog. The
 * upload button and the drop target both lead to extractFile, which starts a PackExtractorWorker.
 * The worker's per-item callback updates its progress property, and a listener copies that value
 * to the bar on the event dispatch thread.
 */
package com.gardevia.serverUnpacker.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Taskbar;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import static com.gardevia.serverUnpacker.core.ServerUnpackerCli.LOGGER;

public class ServerUnpackerGui extends JComponent {
    public static final String ICON_PATH = "assets/server_unpacker/icon.png";

    private static final Font FONT_MONOSPACE = new Font("Monospaced", Font.PLAIN, 12);

    private JProgressBar progressBar;
    private JTextArea logArea;
    private JScrollPane logScrollPane;

    public static void create() {
        // If the platform look and feel cannot be loaded, the default Swing look is kept.
        try {UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());} catch (Exception ignored) {}

        JFrame frame = new JFrame("Server Unpacker");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        ServerUnpackerGui gui = new ServerUnpackerGui();

        // From here on, every LOGGER record also goes to the log area, and no longer to parent
        // handlers such as the console.
        LoggerHandler loggerHandler = new LoggerHandler(gui);
        ServerUnpackerCli.LOGGER.addHandler(loggerHandler);
        ServerUnpackerCli.LOGGER.setUseParentHandlers(false);

        frame.add(gui);
        // pack sizes the frame to the component's preferred 600x320 before it is centred on
        // screen.
        frame.pack();
        frame.setLocationRelativeTo(null);

        try {
            // If the resource is absent, source is null; with assertions off, ImageIO.read then
            // throws, the catch swallows it, and the frame keeps the default icon.
            InputStream source = gui.getClass().getClassLoader().getResourceAsStream(ICON_PATH);
            assert source != null;
            frame.setIconImage(ImageIO.read(source));
        } catch (Exception ignored) {}

        frame.setVisible(true);
    }

    private ServerUnpackerGui() {
        this.setPreferredSize(new Dimension(600, 320));
        this.setLayout(new BorderLayout());
        this.add(this.createControlPanel(), BorderLayout.WEST);
        this.add(this.createLogPanel(), BorderLayout.CENTER);
    }

    private JComponent createControlPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(new EtchedBorder(), "Unpack"));

        JButton uploadButton = new JButton("Upload File");
        uploadButton.addActionListener(this::onUploadClicked);
        // Only the control panel accepts drops, not the log panel.
        panel.setDropTarget(new FileDropTarget());
        panel.add(uploadButton, BorderLayout.NORTH);

        JLabel dropInfo = new JLabel("or Drag and Drop", SwingConstants.CENTER);
        panel.add(dropInfo, BorderLayout.CENTER);

        progressBar = new JProgressBar();
        progressBar.setMaximum(100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        panel.add(progressBar, BorderLayout.SOUTH);

        return panel;
    }

    private JComponent createLogPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(new EtchedBorder(), "Log"));

        logArea = new JTextArea();
        logArea.setEditable(false);
        logArea.setMargin(new Insets(0, 2, 0, 2));
        logArea.setFont(FONT_MONOSPACE);
        logScrollPane = new JScrollPane(logArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
        );
        panel.add(logScrollPane, BorderLayout.CENTER);

        return panel;
    }

    private void onUploadClicked(ActionEvent e) {
        // The chooser opens in the process's current working directory.
        JFileChooser fileChooser = new JFileChooser(Path.of("").toAbsolutePath().toFile());

        int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            LOGGER.info("Selected file: " + file.getName());
            this.extractFile(file);
        }
    }

    private void extractFile(File file) {
        LOGGER.info("Extracting " + file.getName());

        // Each file gets its own worker, so several drops run at once and all report into the one
        // bar; it shows whichever reported last.
        PackExtractorWorker worker = new PackExtractorWorker(file);
        worker.addPropertyChangeListener(event -> {
            if ("progress".equals(event.getPropertyName())) {
                this.setProgress((Integer) event.getNewValue());
            }
        });
        worker.execute();
    }

    /**
     * Can be called from any thread; calls from other threads are re-posted to the event dispatch
     * thread, because Swing documents must be changed there.
     */
    public void appendLog(String message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> this.appendLog(message));
            return;
        }

        Document doc = logArea.getDocument();
        JScrollBar bar = logScrollPane.getVerticalScrollBar();

        // Only keep following the log if the view was already near the end
        boolean atBottom = bar.getValue() + bar.getSize().getHeight() + FONT_MONOSPACE.getSize() * 4 > bar.getMaximum();
        // The check runs before inserting. Example with a 12-point font, so 48 pixels of slack:
        // value 500, height 200 and maximum 740 give 748 > 740, so the view keeps following the
        // log.
        try {doc.insertString(doc.getLength(), message + "\n", null);}
        catch (BadLocationException ignored) {}
        // The scroll bar model clamps MAX_VALUE to its maximum, so this jumps to the end.
        if (atBottom) bar.setValue(Integer.MAX_VALUE);
    }

    /**
     * Reached from the worker's property listener, which SwingWorker notifies on the event
     * dispatch thread.
     */
    public void setProgress(int progress) {
        progressBar.setValue(progress);
    }

    private class FileDropTarget extends DropTarget {
        @SuppressWarnings("unchecked")
        @Override
        public void drop(DropTargetDropEvent event) {
            try {
                // The drop has to be accepted before its data can be read. If anything fails here,
                // such as non-file content, the whole drop is logged as a warning.
                event.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable transferable = event.getTransferable();
                List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                // Completion is signalled before extracting, so the drag source is not left
                // waiting while extractFile starts the workers.
                event.dropComplete(true);

                files.forEach(ServerUnpackerGui.this::extractFile);
            } catch (Exception exception) {LOGGER.log(Level.WARNING, "An exception was thrown: ", exception);}
        }
    }

    /**
     * The counters are atomic because extractPack calls back on the worker's background thread.
     */
    private class PackExtractorWorker extends SwingWorker<Object, Object> {
        private final File file;
        private final AtomicLong totalItemCount = new AtomicLong();
        private final AtomicLong currentItemCount = new AtomicLong();

        public PackExtractorWorker(File file) {
            this.file = file;
        }

        @Override
        protected Object doInBackground() {
            try {
                // extractPack first reports the item total through totalItemCount::set, then calls
                // fileComplete once per extracted item. Only runtime exceptions are caught and
                // logged here.
                ServerUnpackerCli.extractPack(file, totalItemCount::set, this::fileComplete);
            } catch (RuntimeException exception) {LOGGER.log(Level.WARNING, "An exception was thrown: ", exception);}
            return null;
        }

        protected void fileComplete(String name) {
            long current = currentItemCount.incrementAndGet();
            // Example: 3 of 8 items gives 0.375, so progress is set to 37.
            float percent = (float) current / totalItemCount.get();
            // Reported through the worker's "progress" property
            this.setProgress((int) (percent * 100));

            LOGGER.log(Level.INFO, "Extracted " + name);

            // The finishing step runs once the count reaches the reported total. Where the taskbar
            // or attention requests are unsupported or not permitted, the exception is ignored.
            if (current == totalItemCount.get()) {
                LOGGER.info("Finished!");
                try {
                    Taskbar taskbar = Taskbar.getTaskbar();
                    Window window = SwingUtilities.getWindowAncestor(ServerUnpackerGui.this);
                    taskbar.requestWindowUserAttention(window);
                } catch (UnsupportedOperationException | SecurityException ignored) {}
            }
        }
    }

    /**
     * Forwards only the raw message text of each record, so level, exceptions and format
     * parameters do not reach the log area.
     */
    public static class LoggerHandler extends Handler {
        private final ServerUnpackerGui gui;

        public LoggerHandler(ServerUnpackerGui gui) {
            this.gui = gui;
        }

        @Override
        public void publish(LogRecord record) {
            gui.appendLog(record.getMessage());
        }

        /**
         * Nothing is buffered, so flush and close have no work.
         */
        @Override
        public void flush() {}

        @Override
        public void close() {}
    }
}
