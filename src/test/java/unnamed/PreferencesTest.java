/*
 * Round-trips a PreferenceStore through AlertsBridge.writePreferences and parsePreferences for
 * every supported value type. It also pins the exact bytes written for one boolean entry and
 * checks that unsupported types and damaged files are refused. storeOf builds a store from
 * alternating names and values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static PreferenceStore storeOf(Object... namesAndValues) {
        PreferenceStore store = new PreferenceStore(false);
        // Names and values are taken in pairs, so an odd number of arguments fails on the missing
        // value.
        for (int index = 0; index < namesAndValues.length; index += 2) {
            store.put(new PreferenceKey((String) namesAndValues[index]), namesAndValues[index + 1]);
        }
        return store;
    }

    private PreferenceStore parse(byte[] file) throws Exception {
        File path = folder.newFile();
        Files.write(path.toPath(), file);
        try (FileInputStream input = new FileInputStream(path)) {
            return AlertsBridge.parsePreferences(input);
        }
    }

    @Test
    public void eachTypeIsWrittenAndReadBackFrozen() throws Exception {
        byte[] bytes = {1, 2, 3};
        PreferenceStore store = storeOf("boolean", true, "float", 1.5f, "double", 2.25, "int", -3, "long", 1L << 40,
            "string", "yazı", "set", new LinkedHashSet<>(List.of("a", "b")), "bytes", bytes);
        File path = folder.newFile();
        try (FileOutputStream output = new FileOutputStream(path)) {
            AlertsBridge.writePreferences(store, output::write);
        }
        PreferenceStore read = parse(Files.readAllBytes(path.toPath()));

        Map<PreferenceKey, Object> values = new HashMap<>(read.asMap());
        // byte arrays compare by identity, so the bytes entry is removed and checked by content
        // before the two maps are compared.
        assertArrayEquals(bytes, (byte[]) values.remove(new PreferenceKey("bytes")));
        Map<PreferenceKey, Object> expected = new HashMap<>(store.asMap());
        expected.remove(new PreferenceKey("bytes"));
        assertEquals(expected, values);
        // The parsed store is frozen, so put throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> read.put(new PreferenceKey("int"), 4));
    }

    @Test
    public void writesTheFileFormatAndRefusesOtherTypes() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        AlertsBridge.writePreferences(storeOf("a", true), output::write);
        // These exact bytes fix the wire layout, so any change to field numbers or nesting breaks
        // this assertion.
        assertArrayEquals(new byte[] {0x0a, 0x07, 0x0a, 0x01, 0x61, 0x12, 0x02, 0x08, 0x01}, output.toByteArray());

        output.reset();
        // One unsupported value, here a Character, makes the whole write return null and write
        // nothing, not even the valid boolean entry.
        assertNull(AlertsBridge.writePreferences(storeOf("a", true, "char", 'c'), output::write));
        assertEquals(0, output.size());
    }

    @Test
    public void truncatedFilesAndEntriesWithoutValueAreRefused() {
        // The entry's stated length runs past the end of the file. The ProtoParseException arrives
        // as the cause of a ProtoException.
        ProtoException truncated = assertThrows(ProtoException.class, () -> parse(new byte[] {0x0a, 0x07, 0x0a, 0x01, 0x61}));
        assertTrue(truncated.getCause() instanceof ProtoParseException);
        // A complete entry that holds only a name and no value field is refused with this message.
        ProtoException valueless = assertThrows(ProtoException.class, () -> parse(new byte[] {0x0a, 0x03, 0x0a, 0x01, 0x61}));
        assertEquals("Value case is null.", valueless.getMessage());
    }
}
