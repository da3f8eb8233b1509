/*
 * Exercises AlertsBridge's public helpers under Robolectric. The tests cover DefaultCodec's
 * method-call and envelope encoding, including malformed input, and finding native libraries in
 * the base and split APKs. They also cover ArrayHelpers copying and deep equality, and a few small
 * calls. APKs are built as zip files of empty entries in a temporary folder, and the application
 * info is pointed at them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.preference.EditTextPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /**
     * Typed as AlertsBridge, so only calls declared on AlertsBridge are used.
     */
    private static final AlertsBridge CODEC = DefaultCodec.INSTANCE;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void methodCallsAndEnvelopesRoundTrip() {
        // A LinkedHashMap keeps insertion order, so the JSON text checked below is predictable.
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("id", 7);
        args.put("tags", List.of("a", "b"));
        PairHolder call = CODEC.decodeMethodCall(CODEC.encodeMethodCall(new PairHolder("launch", args, 0, false)));
        assertEquals("launch", call.first);
        // The arguments come back as a JSON object, with the list as a JSON array.
        assertEquals("{\"id\":7,\"tags\":[\"a\",\"b\"]}", call.second.toString());
        assertEquals("ok", CODEC.decodeEnvelope(CODEC.encodeSuccess("ok")));

        ChannelException error = assertThrows(ChannelException.class,
            () -> CODEC.decodeEnvelope(CODEC.encodeTriple("E1", "failed", 5)));
        assertEquals("E1", error.code);
        assertEquals("failed", error.getMessage());
        assertEquals(5, error.details);
    }

    @Test
    public void malformedMessagesAreRejected() {
        // Trailing text after the JSON object makes the call invalid.
        assertThrows(IllegalArgumentException.class,
            () -> CODEC.decodeMethodCall(JsonCodec.INSTANCE.encode("{\"method\":\"a\"} []")));
        // A JSON object with no method key is refused.
        assertThrows(IllegalArgumentException.class,
            () -> CODEC.decodeMethodCall(JsonCodec.INSTANCE.encode(new JSONObject().toString())));
        // An envelope from encodeError, with only a code and message, is refused by
        // decodeEnvelope, unlike one from encodeTriple.
        assertThrows(IllegalArgumentException.class, () -> CODEC.decodeEnvelope(CODEC.encodeError("E1", "failed")));
    }

    private File apk(String name, String... entries) throws Exception {
        File file = folder.newFile(name);
        // Entries are left empty, because only their names matter to the lookup.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void nativeLibrariesAreFoundInTheBaseAndSplitApks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getApplicationInfo();
        info.sourceDir = apk("base.apk", "lib/x86/libfoo.so", "lib/arm64-v8a/libfoo.so").getPath();
        info.splitSourceDirs = new String[] {apk("split.apk", "lib/x86/libbar.so").getPath()};
        // The base APK comes first, followed by the splits.
        assertArrayEquals(new String[] {info.sourceDir, info.splitSourceDirs[0]}, AlertsBridge.getApkPaths(context));

        String[] abis = {"arm64-v8a", "x86"};
        // This log drops every message.
        LogSink log = (format, args) -> { };
        PairHolder found = AlertsBridge.findNativeLibrary(context, abis, "libfoo.so", log);
        // Both ABIs hold libfoo.so in the base APK. arm64-v8a wins because it comes first in abis,
        // even though the x86 entry comes first in the zip.
        assertEquals("lib/arm64-v8a/libfoo.so", ((ZipEntry) found.second).getName());
        ((ZipFile) found.first).close();
        found = AlertsBridge.findNativeLibrary(context, abis, "libbar.so", log);
        // libbar.so exists only in the split, so the split's file is the one opened.
        assertEquals(info.splitSourceDirs[0], ((ZipFile) found.first).getName());
        ((ZipFile) found.first).close();
        // A library found in no APK gives null.
        assertNull(AlertsBridge.findNativeLibrary(context, abis, "libnone.so", log));
        // Set.of throws on duplicates, so each ABI must appear once, and comparing as sets ignores
        // their order.
        assertEquals(Set.of("x86", "arm64-v8a"), Set.of(AlertsBridge.listNativeLibraries(context, "libfoo.so")));
    }

    @Test
    public void arrayHelpersKeepTheirRules() {
        Object[] items = {"a", "b", "c"};
        // The range runs from index 1 inclusive to 3 exclusive.
        assertArrayEquals(new Object[] {"b", "c"}, ArrayHelpers.copyOfObjectRange(items, 1, 3));
        // An end past the source's length throws rather than padding.
        assertThrows(IndexOutOfBoundsException.class, () -> ArrayHelpers.copyOfObjectRange(items, 0, 4));

        Object[] toEnd = new Object[3];
        // Unlike copyOfObjectRange, an end beyond the source does not throw here, and slots left
        // unfilled keep null.
        ArrayHelpers.copyObjectRangeWithDefaults(items, toEnd, 1, 0, 8);
        assertArrayEquals(new Object[] {"b", "c", null}, toEnd);
        Object[] fromStart = new Object[3];
        ArrayHelpers.copyObjectRangeWithDefaults(items, fromStart, 2, 2, 4);
        assertArrayEquals(new Object[] {"a", "b", null}, fromStart);

        // Nested arrays, primitive ones included, are compared by content, and null elements match
        // each other.
        assertTrue(ArrayHelpers.deepEquals(new Object[] {new int[] {1}, new Object[] {"x", null}},
            new Object[] {new int[] {1}, new Object[] {"x", null}}));
        assertFalse(ArrayHelpers.deepEquals(new Object[] {new byte[] {1}}, new Object[] {new byte[] {2}}));
        // An int array and a long array holding the same number do not match.
        assertFalse(ArrayHelpers.deepEquals(new Object[] {new int[] {1}}, new Object[] {new long[] {1}}));
    }

    @Test
    public void smallCallsDoWhatTheySay() {
        NoSuchFieldException noField = assertThrows(NoSuchFieldException.class,
            () -> ExceptionThrower.throwNoSuchField("size", "no field "));
        assertEquals("no field size", noField.getMessage());
        // FlowAbortException carries no stack trace.
        assertEquals(0, new FlowAbortException(null).getStackTrace().length);
        Context context = RuntimeEnvironment.getApplication();
        // A preference with no text shows the fixed "Ayarlanmadı"; a preference whose text is set
        // shows that text as is.
        assertEquals("Ayarlanmadı", CODEC.getSummaryText(new EditTextPreference(context)).toString());
        EditTextPreference saved = new EditTextPreference(context);
        saved.setText("Atölye");
        assertEquals("Atölye", CODEC.getSummaryText(saved).toString());
    }
}
