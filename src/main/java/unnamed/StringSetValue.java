/*
 * Holds strings in a ProtoStringSet as a protobuf message. writeTo emits each string as field 1 in
 * length-delimited UTF-8, and parse collects every such field while skipping other tags, so
 * unknown fields are not kept.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * StringSet { repeated string strings = 1; }
 */
public final class StringSetValue extends ProtoMessage {

    private final ProtoStringSet strings = new ProtoStringSet();

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new StringSetValue());
    }

    public static void addAllStrings(StringSetValue message, Collection<String> values) {
        message.strings.addAll(values);
    }

    public ProtoStringSet getStrings() {
        return strings;
    }

    @Override
    public void writeTo(StreamWriter output) {
        for (String value : strings) {
            output.writeBytes(1, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    ProtoMessage copy() {
        StringSetValue copy = new StringSetValue();
        copy.strings.addAll(strings);
        return copy;
    }

    static StringSetValue parse(Reader input) throws ProtoParseException {
        StringSetValue message = new StringSetValue();
        while (input.more()) {
            int tag = input.readTag();
            // Only tag 10, field 1 with wire type 2, is read. Field 1 with any other wire type is
            // skipped like an unknown field.
            if (tag == (1 << 3 | 2)) {
                message.strings.add(input.readString());
            } else {
                input.skip(tag);
            }
        }
        return message;
    }
}
