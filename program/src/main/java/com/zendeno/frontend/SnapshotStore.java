package com.zendeno.frontend;

import com.welneria.framework.gui.store.EntryStore;
import com.welneria.framework.gui.store.PreferenceStore;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.deobfuscation.DeobfuscationSettings;
import com.zendeno.core.snapshot.SnapshotInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SnapshotStore {
    /**
     * Its own restore ignores the data it receives; restoring goes through the EntryStore built by
     * createListener.
     */
    private static PreferenceStore snapshotStore = new PreferenceStore("/com/zendeno/snapshots") {
        @Override
        public void restore(String key, Map<String, String> data) {
            // do nothing
        }
    };

    public static EntryStore createListener(final SnapshotSaver saver) {
        return new EntryStore() {
            @Override
            public void clear() {
                snapshotStore.clear();
            }

            @Override
            public List<String> getKeys() {
                return snapshotStore.getKeys();
            }

            @Override
            public void restore(String key, Map<String, String> snapshotData) {
                SnapshotInfo snapshot = SnapshotInfo.fromMap(snapshotData);
                // The key is the snapshot file path, as saveSnapshot stored it.
                saver.save(new File(key), snapshot);
            }

            @Override
            public Map<String, String> getEntry(String key) {
                return snapshotStore.getEntry(key);
            }
        };
    }

    /**
     * The key is snapshotFile.getPath() as written, so a relative path and an absolute path to the
     * same file give two separate entries.
     */
    public static void saveSnapshot(File snapshotFile, Map<String, String> snapshot) {
        snapshotStore.putEntry(snapshotFile.getPath(), snapshot);
    }

    /**
     * The deobfuscation settings that the snapshot was last opened with, as
     * {@link DeobfuscationSettings#applyTo} stored them; no obfuscator where the entry names none,
     * null where the snapshot has no entry.
     */
    public static DeobfuscationSettings getDeobfuscationSettings(File snapshotFile) {
        Map<String, String> entry = snapshotStore.getEntry(snapshotFile.getPath());
        if (entry == null) {
            return null;
        }
        String mappingFile = entry.get(DeobfuscationSettings.MAPPING_FILE_KEY);
        return new DeobfuscationSettings(DeobfuscationMode.fromName(entry.get(DeobfuscationSettings.OBFUSCATOR_KEY)),
                mappingFile == null ? null : new File(mappingFile));
    }

    public static void deleteSnapshot(File snapshotFile) {
        snapshotStore.removeEntry(snapshotFile.getPath());
    }

    private SnapshotStore() {
        // no instances
    }

    public interface SnapshotSaver {
        void save(File snapshotFile, SnapshotInfo snapshot);
    }

}
