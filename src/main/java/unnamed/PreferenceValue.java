/*
 * Holds at most one typed preference value, tagged by the field number of its case, and encodes
 * and decodes it in the protocol buffer wire format. The static setters replace the case and the
 * value together. writeTo picks the wire type from the case, parse maps each tag back to a case,
 * and the getters cast the stored object to their case's type.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Value { oneof value { bool boolean = 1; float float = 2; int32 integer = 3; int64 long = 4;
 * string string = 5; StringSet string_set = 6; double double = 7; bytes bytes = 8; } }
 */
public final class PreferenceValue extends ProtoMessage {

    // The field number of the value that is set, 0 when none is.
    private int valueCase;
    /**
     * The boxed value of the current case: Boolean, Float, Integer, Long, String, StringSetValue,
     * Double or ProtoBytes; null when no case is set.
     */
    private Object value;

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new PreferenceValue());
    }

    /**
     * The only place valueCase and value change, which keeps the two in step.
     */
    private static void set(PreferenceValue message, int valueCase, Object value) {
        message.valueCase = valueCase;
        message.value = value;
    }

    public static void setBoolean(PreferenceValue message, boolean value) {
        set(message, 1, value);
    }

    public static void setFloat(PreferenceValue message, float value) {
        set(message, 2, value);
    }

    public static void setInteger(PreferenceValue message, int value) {
        set(message, 3, value);
    }

    public static void setLong(PreferenceValue message, long value) {
        set(message, 4, value);
    }

    public static void setString(PreferenceValue message, String value) {
        set(message, 5, value);
    }

    public static void setStringSet(PreferenceValue message, StringSetValue value) {
        set(message, 6, value);
    }

    public static void setDouble(PreferenceValue message, double value) {
        set(message, 7, value);
    }

    public static void setBytes(PreferenceValue message, ProtoBytes value) {
        set(message, 8, value);
    }

    public int getValueCaseNumber() {
        return valueCase;
    }

    /**
     * Each getter casts to its own case's type: calling one for another case throws
     * ClassCastException, and a primitive getter with no case set throws NullPointerException.
     */
    public boolean getBoolean() {
        return (Boolean) value;
    }

    public float getFloat() {
        return (Float) value;
    }

    public int getInteger() {
        return (Integer) value;
    }

    public long getLong() {
        return (Long) value;
    }

    public String getString() {
        return (String) value;
    }

    public StringSetValue getStringSet() {
        return (StringSetValue) value;
    }

    public double getDouble() {
        return (Double) value;
    }

    public ProtoBytes getBytes() {
        return (ProtoBytes) value;
    }

    @Override
    public void writeTo(StreamWriter output) {
        // Case 0 writes nothing, so a value with no case encodes to zero bytes.
        switch (valueCase) {
            case 1:
                // Wire type 0 is varint; true is written as 1 and false as 0.
                output.writeTag(1, 0);
                output.writeVarint((Boolean) value ? 1 : 0);
                break;
            case 2:
                output.writeTag(2, 5);
                // The float's raw bits go out as a 4-byte fixed value, wire type 5.
                output.writeFixed(Float.floatToRawIntBits((Float) value), 4);
                break;
            case 3:
                output.writeTag(3, 0);
                output.writeVarint((Integer) value);
                break;
            case 4:
                output.writeTag(4, 0);
                output.writeVarint((Long) value);
                break;
            case 5:
                output.writeBytes(5, ((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case 6:
                output.writeNested(6, ((StringSetValue) value)::writeTo);
                break;
            case 7:
                output.writeTag(7, 1);
                output.writeFixed(Double.doubleToRawLongBits((Double) value), 8);
                break;
            case 8:
                output.writeBytes(8, ((ProtoBytes) value).bytes);
                break;
            default:
                break;
        }
    }

    @Override
    ProtoMessage copy() {
        // The copy shares the value object, so a StringSetValue or ProtoBytes is not duplicated.
        PreferenceValue copy = new PreferenceValue();
        set(copy, valueCase, value);
        return copy;
    }

    static PreferenceValue parse(Reader input) throws ProtoParseException {
        PreferenceValue message = new PreferenceValue();
        // If the input holds several value fields, each one replaces the previous, so the last one
        // read decides the case.
        while (input.more()) {
            int tag = input.readTag();
            // A tag is field << 3 | wire type; a known field with the wrong wire type, such as 13
            // for field 1 with type 5, falls to default and is skipped.
            switch (tag) {
                // Any nonzero varint reads as true.
                case 1 << 3:
                    set(message, 1, input.readVarint() != 0);
                    break;
                case 2 << 3 | 5:
                    set(message, 2, Float.intBitsToFloat((int) input.readFixed(4)));
                    break;
                // Only the low 32 bits of the varint are kept.
                case 3 << 3:
                    set(message, 3, (int) input.readVarint());
                    break;
                case 4 << 3:
                    set(message, 4, input.readVarint());
                    break;
                case 5 << 3 | 2:
                    set(message, 5, input.readString());
                    break;
                case 6 << 3 | 2:
                    set(message, 6, StringSetValue.parse(input.readNested()));
                    break;
                case 7 << 3 | 1:
                    set(message, 7, Double.longBitsToDouble(input.readFixed(8)));
                    break;
                case 8 << 3 | 2:
                    set(message, 8, new ProtoBytes(input.readBytes()));
                    break;
                default:
                    input.skip(tag);
            }
        }
        return message;
    }
}
