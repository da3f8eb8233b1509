/*
 * Holds one preferences file's entries as an insertion-ordered map from name to PreferenceValue,
 * and converts that map to and from the protocol buffer wire format. parseFrom reads the whole
 * stream into memory and decodes it with ProtoMessage.Reader; writeTo encodes each entry through
 * StreamWriter. Changes go through the live map from getMutablePreferencesMap, normally on a
 * MessageBuilder's message after ensureMutable.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PreferenceMap { map<string, Value> preferences = 1; }, the message a preferences file holds.
 */
public final class PreferenceMapProto extends ProtoMessage {

    /**
     * A LinkedHashMap, so writeTo emits entries in the order they were put.
     */
    private final Map<String, PreferenceValue> preferences = new LinkedHashMap<>();

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new PreferenceMapProto());
    }

    /**
     * Returns the backing map itself, so writes here change the message.
     */
    public static Map<String, PreferenceValue> getMutablePreferencesMap(PreferenceMapProto message) {
        return message.preferences;
    }

    public Map<String, PreferenceValue> getPreferencesMap() {
        return Collections.unmodifiableMap(preferences);
    }

    /**
     * Each map entry is a nested message { string key = 1; Value value = 2; }.
     */
    @Override
    public void writeTo(StreamWriter output) {
        for (Map.Entry<String, PreferenceValue> entry : preferences.entrySet()) {
            output.writeNested(1, entryOutput -> {
                entryOutput.writeBytes(1, entry.getKey().getBytes(StandardCharsets.UTF_8));
                entryOutput.writeNested(2, entry.getValue()::writeTo);
            });
        }
    }

    @Override
    ProtoMessage copy() {
        PreferenceMapProto copy = new PreferenceMapProto();
        // Shares the PreferenceValue objects; only the map is new.
        copy.preferences.putAll(preferences);
        return copy;
    }

    /**
     * Reads the whole input as one message. Unknown fields are skipped; an entry without a value
     * gets a value with no case set.
     */
    public static PreferenceMapProto parseFrom(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads 8192-byte chunks until read returns -1; the stream is left open for the caller.
        for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
            bytes.write(buffer, 0, read);
        }
        byte[] data = bytes.toByteArray();
        Reader reader = new Reader(data, 0, data.length);
        PreferenceMapProto message = new PreferenceMapProto();
        while (reader.more()) {
            int tag = reader.readTag();
            // Tag 10 is field 1 with wire type 2, a length-delimited entry; any other field is
            // skipped by its wire type.
            if (tag != (1 << 3 | 2)) {
                reader.skip(tag);
                continue;
            }
            Reader entry = reader.readNested();
            String key = "";
            PreferenceValue value = new PreferenceValue();
            while (entry.more()) {
                int entryTag = entry.readTag();
                if (entryTag == (1 << 3 | 2)) {
                    key = entry.readString();
                } else if (entryTag == (2 << 3 | 2)) {
                    value = PreferenceValue.parse(entry.readNested());
                } else {
                    entry.skip(entryTag);
                }
            }
            // A repeated key replaces the earlier value but keeps the key's first position.
            message.preferences.put(key, value);
        }
        return message;
    }
}
