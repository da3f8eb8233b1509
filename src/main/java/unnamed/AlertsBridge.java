/*
 * Bundles several roles in one class, and each shared instance carries a fixed mode number: JSON
 * encoding and decoding of channel method calls and reply envelopes over ByteBuffers, lookup of
 * native libraries inside the app's base and split APKs, conversion between a preferences proto
 * and a PreferenceStore, and posting alert notifications. The JSON side uses one shape for calls,
 * {"method", "args"}, and reads back one-element success arrays and three-element error arrays.
 * scheduleAlertsWork and showNewAlerts share one private SharedPreferences file: the first stores
 * the API base there, and the second keeps the set of alert ids already seen there. onMethodCall
 * answers only when mode is 16.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ixrivo.terziplus.AlertsWorker;
import com.ixrivo.terziplus.MainActivity;
import com.ixrivo.terziplus.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Only onMethodCall reads mode; the encoders, decoders and static helpers behave the same for
 * every instance.
 */
public class AlertsBridge implements CodecFactory, ResultEncoder, MessageDecoder, SummaryTextProvider, CallHandler, MessageConsumer {
    /**
     * Set once in a constructor and never changed, so a shared instance keeps its behaviour for
     * the life of the process.
     */
    public final int mode;
    /**
     * Static fields initialise in text order, so instance (mode 8) is built between modeSix and
     * modeSeven; none of these constructors touches another static, so the order has no effect.
     */
    public static final AlertsBridge modeZero = new AlertsBridge(0);
    public static final AlertsBridge modeOne = new AlertsBridge(1);
    public static final AlertsBridge modeTwo = new AlertsBridge(2);
    public static final AlertsBridge modeThree = new AlertsBridge(3);
    public static final AlertsBridge modeFour = new AlertsBridge(4);
    public static final AlertsBridge modeFive = new AlertsBridge(5);
    public static final AlertsBridge modeSix = new AlertsBridge(6);
    /**
     * Unlike the mode constants, this field is not final and can be reassigned to another bridge.
     */
    public static AlertsBridge instance = new AlertsBridge(8);
    public static final AlertsBridge modeSeven = new AlertsBridge(7);
    public static final AlertsBridge modeNine = new AlertsBridge(9);
    public static final AlertsBridge modeTen = new AlertsBridge(10);
    public static final AlertsBridge modeEleven = new AlertsBridge(11);
    public static final AlertsBridge modeTwelve = new AlertsBridge(12);

    /**
     * Fixes this object's mode at 24 and registers a separate handler with mode 23 on the
     * "flutter/deferredcomponent" call channel, using DefaultCodec; since onMethodCall replies
     * only in mode 16, that handler returns without calling reply.
     */
    public AlertsBridge(ChannelMessenger messenger) {
        this.mode = 24;
        AlertsBridge handler = new AlertsBridge(23, this);
        new CallChannel(messenger, "flutter/deferredcomponent", DefaultCodec.INSTANCE).setCallHandler(handler);
    }

    public AlertsBridge(int mode, Object owner) {
        this.mode = mode;
    }

    public AlertsBridge(int mode) {
        this.mode = mode;
    }

    private final void discardReply(PairHolder call, Reply reply) {
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked under erasure, so a checked exception passes through without
        // a throws clause; the RuntimeException return type lets callers write "throw
        // rethrowUnchecked(e)" so the compiler treats that branch as ending.
        throw (T) thrown;
    }

    /**
     * Walks the APKs from getApkPaths, base first and then splits, and for each APK tries every
     * ABI in the given order with the entry name lib/<abi>/<libraryName>. For example, abis
     * {"arm64-v8a", "armeabi-v7a"} and "libfoo.so" look up "lib/arm64-v8a/libfoo.so" before
     * "lib/armeabi-v7a/libfoo.so". Returns null when no APK has a match.
     */
    public static PairHolder findNativeLibrary(Context context, String[] abis, String libraryName, LogSink logger) {
        int index;
        String[] apkPaths = getApkPaths(context);
        int apkCount = apkPaths.length;
        index = 0;
        while (index < apkCount) {
            String apkPath = apkPaths[index];
            ZipFile zipFile = null;
            int zipAttempts = 0;

            // Up to five open attempts per APK; an IOException is swallowed and retried, and if
            // all five fail zipFile stays null and the APK is skipped.
            while (zipAttempts++ < 5) {
                try {
                    zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                    break;
                } catch (IOException e) {
                    // Retry
                }
            }
            if (zipFile != null) {
                int libAttempts = 0;
                // The ABI scan runs up to five passes over the same zip before it is closed and
                // the next APK is tried.
                while (libAttempts++ < 5) {
                    String soName;
                    ZipEntry lib;
                    // The abis array is read as a preference order: the first ABI with a matching
                    // entry wins, even if a later ABI is also present.
                    for (String abi : abis) {
                        soName = "lib" + File.separatorChar + abi + File.separatorChar + libraryName;
                        logger.log("Looking for %s in APK %s...", new Object[]{soName, apkPath});
                        lib = zipFile.getEntry(soName);
                        if (lib != null) {
                            // The ZipFile is returned still open so the caller can read the
                            // entry's stream; closing it then falls to the caller.
                            PairHolder found = new PairHolder(0, false);
                            found.first = zipFile;
                            found.second = lib;
                            return found;
                        }
                    }
                }
                // Reached only when no ABI matched in this APK, so only zips that produced no
                // result are closed here.
                try { zipFile.close(); } catch (IOException ignored) {}
            }
            index++;
        }

        return null;
    }

    /**
     * Returns the ABI directory names under which libraryName appears in any APK; group 1 captures
     * the directory, so "lib/x86_64/libfoo.so" with "libfoo.so" yields "x86_64". libraryName goes
     * into the pattern as regex text, so a dot in it matches any character.
     */
    public static String[] listNativeLibraries(Context context, String libraryName) {
        String pattern = "lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libraryName;
        Pattern compiledPattern = Pattern.compile(pattern);
        // The set merges ABI names found in several APKs into one; the order of the returned array
        // is not defined.
        HashSet<String> libs = new HashSet<String>();
        String[] apkPaths = getApkPaths(context);
        for (String apk : apkPaths) {
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(new File(apk), ZipFile.OPEN_READ);
            } catch (IOException ignored) {
                // An APK that cannot be opened is skipped without retry, unlike in
                // findNativeLibrary.
                continue;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Matcher matcher = compiledPattern.matcher(entry.getName());
                if (matcher.matches()) {
                    String libName = matcher.group(1);
                    libs.add(libName);
                }
            }
            closeQuietly(zipFile);
        }
        return libs.toArray(new String[libs.size()]);
    }

    /**
     * Accepts null and swallows an IOException from close, so it can be used on cleanup paths
     * without its own try block.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Builds the tap action that opens MainActivity; NEW_TASK allows starting from a non-activity
     * context, and SINGLE_TOP delivers to an existing top instance instead of stacking a copy. url
     * must be non-null because length() is called on it. With FLAG_UPDATE_CURRENT, a PendingIntent
     * with the same requestCode and an equal intent gets its extras replaced, so callers keep
     * request codes apart: showNewAlerts uses each alert id's hash and 4800 for the summary.
     */
    public static PendingIntent createAlertIntent(Context context, int requestCode, Integer workId, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Extras are added only when present: a null workId or an empty url leaves that key out
        // entirely, so the activity can tell "absent" from a value.
        if (workId != null) {
            intent.putExtra("tp_alert_work_id", workId.intValue());
        }
        if (url.length() > 0) {
            intent.putExtra("tp_alert_url", url);
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Parses a preferences proto from the stream and copies each entry into a PreferenceStore,
     * choosing the Java type by the value's case, then returns a new store backed by a
     * LinkedHashMap copy. A ProtoParseException becomes ProtoException "Unable to parse
     * preferences proto."; any other throwable, including the ProtoExceptions thrown below, leaves
     * unchecked through rethrowUnchecked.
     */
    public static PreferenceStore parsePreferences(FileInputStream input) {
        try {
            PreferenceMapProto message;
            ProtoEntry[] resultPref;
            PreferenceStore resultPrefs = null;
            try {
                message = PreferenceMapProto.parseFrom(input);
            } catch (Exception e) {
                if (e instanceof ProtoParseException) {
                    throw new ProtoException("Unable to parse preferences proto.", (ProtoParseException) e);
                }
                throw rethrowUnchecked(e);
            }
            resultPref = new ProtoEntry[0];
            resultPrefs = new PreferenceStore(false);
            ProtoEntry[] pairs = Arrays.copyOf(resultPref, 0);
            resultPrefs.checkWritable();
            if (pairs.length > 0) {
                throw null;
            }
            Map<String, PreferenceValue> protoMap = message.getPreferencesMap();
            for (Map.Entry<String, PreferenceValue> entry : protoMap.entrySet()) {
                String key = entry.getKey();
                PreferenceValue value = entry.getValue();
                PreferenceKey pref = new PreferenceKey(key);
                int valueCase = value.getValueCaseNumber();
                // Value case 0 goes straight to -1, the "Value case is null" error; any other
                // number is translated through CaseOrdinals and CaseTable.map into the labels 1 to
                // 9 below, where 1 to 8 store a typed value and 9 fails as not set.
                switch (valueCase == 0 ? -1 : CaseTable.map[CaseOrdinals.of(valueCase)]) {
                    case 1: {
                        resultPrefs.put(pref, value.getBoolean());
                        break;
                    }
                    case 2: {
                        // Boxing to Float keeps float values apart from Double, which
                        // writePreferences distinguishes with instanceof when writing them back.
                        resultPrefs.put(pref, Float.valueOf(value.getFloat()));
                        break;
                    }
                    case 3: {
                        resultPrefs.put(pref, Double.valueOf(value.getDouble()));
                        break;
                    }
                    case 4: {
                        resultPrefs.put(pref, value.getInteger());
                        break;
                    }
                    case 5: {
                        resultPrefs.put(pref, value.getLong());
                        break;
                    }
                    case 6: {
                        resultPrefs.put(pref, value.getString());
                        break;
                    }
                    case 7: {
                        // The proto's repeated strings are turned into a Set so the stored value
                        // has the same Set type writePreferences expects.
                        ProtoStringSet strings = value.getStringSet().getStrings();
                        resultPrefs.put(pref, CollectionUtils.toSet(strings));
                        break;
                    }
                    case 8: {
                        ProtoBytes bytes = value.getBytes();
                        int size = bytes.size();
                        byte[] byteVal;
                        // Empty byte values share ByteArrays.EMPTY instead of allocating a
                        // zero-length array per key.
                        if (size == 0) {
                            byteVal = ByteArrays.EMPTY;
                        } else {
                            byteVal = new byte[size];
                            // Copies all size bytes into the new array before it is stored.
                            bytes.copyTo(size, byteVal);
                        }
                        resultPrefs.put(pref, byteVal);
                        break;
                    }
                    case 9: {
                        throw new ProtoException("Value not set.", null);
                    }
                    case -1: {
                        throw new ProtoException("Value case is null.", null);
                    }
                    default: {
                        throw new UnreachableException();
                    }
                }
            }

            Map stored = resultPrefs.asMap();
            // A LinkedHashMap keeps the iteration order of the entries as they were put above.
            return new PreferenceStore(new LinkedHashMap<>(stored), true);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Stores the API base, then enqueues hourly work that runs only while a network connection is
     * available. The UPDATE policy means a repeated call changes the spec of the existing unique
     * work rather than adding a second job.
     */
    public static void scheduleAlertsWork(Context context, String apiBase) {
        // Written to the same private preferences file that showNewAlerts uses for its seen set;
        // apply() saves in the background and does not wait for the disk write.
        context.getSharedPreferences("terziplus_alerts", Context.MODE_PRIVATE).edit().putString("api_base", apiBase).apply();
        // Hourly periodic work with a flex window of the same length
        // 3600000 ms is one hour. The flex of the same length lets a run happen anywhere within
        // each hour.
        PeriodicWorkRequest result = new PeriodicWorkRequest.Builder(AlertsWorker.class, 3600000L, TimeUnit.MILLISECONDS, 3600000L, TimeUnit.MILLISECONDS)
            .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build();
        // The name is fixed, so every call targets the same unique periodic work.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("terziplus_alerts", ExistingPeriodicWorkPolicy.UPDATE, result);
    }

    /**
     * Base APK path first, then split paths in their original order; with two splits the result
     * has three entries.
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitPaths = applicationInfo.splitSourceDirs;
        // A null or empty split list yields a one-element array, so callers can always iterate
        // without a null check.
        if (splitPaths != null && splitPaths.length != 0) {
            String[] result = new String[splitPaths.length + 1];
            result[0] = applicationInfo.sourceDir;
            System.arraycopy(splitPaths, 0, result, 1, splitPaths.length);
            return result;
        } else {
            return new String[]{applicationInfo.sourceDir};
        }
    }

    /**
     * Converts each store entry into a PreferenceValue by its runtime type, adds it to the map
     * message under the key's name, and writes the serialized message to output. An unsupported
     * type is reported through Diagnostics and the method returns null before anything is written,
     * so output is left untouched.
     */
    public static Unit writePreferences(Object data, OutputSink output) {
        Map valuesMap = ((PreferenceStore) data).asMap();
        MessageBuilder proto = PreferenceMapProto.newBuilder();
        Set<Map.Entry> entrySet = (Set<Map.Entry>) valuesMap.entrySet();
        for (Map.Entry entry : entrySet) {
            PreferenceKey prefKey = (PreferenceKey) entry.getKey();
            Object prefValueObj = entry.getValue();
            String name = prefKey.name;
            PreferenceValue value;
            // Each branch builds a fresh value builder; ensureMutable must come before the static
            // setter, which writes into builder.message directly.
            if (prefValueObj instanceof Boolean) {
                MessageBuilder protoBuilder = PreferenceValue.newBuilder();
                boolean boolValue = ((Boolean) prefValueObj).booleanValue();
                protoBuilder.ensureMutable();
                PreferenceValue.setBoolean((PreferenceValue) protoBuilder.message, boolValue);
                value = (PreferenceValue) protoBuilder.build();
            } else if (prefValueObj instanceof Float) {
                MessageBuilder protoBuilder = PreferenceValue.newBuilder();
                float floatValue = ((Number) prefValueObj).floatValue();
                protoBuilder.ensureMutable();
                PreferenceValue.setFloat((PreferenceValue) protoBuilder.message, floatValue);
                value = (PreferenceValue) protoBuilder.build();
            } else if (prefValueObj instanceof Double) {
                MessageBuilder protoBuilder = PreferenceValue.newBuilder();
                double doubleValue = ((Number) prefValueObj).doubleValue();
                protoBuilder.ensureMutable();
                PreferenceValue.setDouble((PreferenceValue) protoBuilder.message, doubleValue);
                value = (PreferenceValue) protoBuilder.build();
            } else if (prefValueObj instanceof Integer) {
                MessageBuilder protoBuilder = PreferenceValue.newBuilder();
                int intValue = ((Number) prefValueObj).intValue();
                protoBuilder.ensureMutable();
                PreferenceValue.setInteger((PreferenceValue) protoBuilder.message, intValue);
                value = (PreferenceValue) protoBuilder.build();
            } else if (prefValueObj instanceof Long) {
                MessageBuilder protoBuilder = PreferenceValue.newBuilder();
                long longValue = ((Number) prefValueObj).longValue();
                protoBuilder.ensureMutable();
                PreferenceValue.setLong((PreferenceValue) protoBuilder.message, longValue);
                value = (PreferenceValue) protoBuilder.build();
            } else if (prefValueObj instanceof String) {
                MessageBuilder protoBuilder = PreferenceValue.newBuilder();
                String stringValue = (String) prefValueObj;
                protoBuilder.ensureMutable();
                PreferenceValue.setString((PreferenceValue) protoBuilder.message, stringValue);
                value = (PreferenceValue) protoBuilder.build();
            } else if (prefValueObj instanceof Set) {
                MessageBuilder protoBuilder = PreferenceValue.newBuilder();
                MessageBuilder newBuilder = StringSetValue.newBuilder();
                // The set is handed to addAllStrings as it is, so its elements are expected to be
                // strings.
                Set setValue = (Set) prefValueObj;
                newBuilder.ensureMutable();
                StringSetValue.addAllStrings((StringSetValue) newBuilder.message, setValue);
                protoBuilder.ensureMutable();
                PreferenceValue.setStringSet((PreferenceValue) protoBuilder.message, (StringSetValue) newBuilder.build());
                value = (PreferenceValue) protoBuilder.build();
            } else if (prefValueObj instanceof byte[]) {
                MessageBuilder protoBuilder = PreferenceValue.newBuilder();
                byte[] byteValue = (byte[]) prefValueObj;
                ProtoBytes copyFrom = ProtoBytes.copyFrom(byteValue, 0, byteValue.length);
                protoBuilder.ensureMutable();
                PreferenceValue.setBytes((PreferenceValue) protoBuilder.message, copyFrom);
                value = (PreferenceValue) protoBuilder.build();
            } else {
                String typeName = prefValueObj.getClass().getName();
                Diagnostics.report("PreferencesSerializer does not support type: " + typeName);
                return null;
            }

            // getClass() on the name throws NullPointerException when a key has a null name,
            // before the entry reaches the proto map.
            name.getClass();
            proto.ensureMutable();
            PreferenceMapProto.getMutablePreferencesMap((PreferenceMapProto) proto.message).put(name, value);
        }

        ProtoMessage message = proto.build();
        int messageSize = message.getSerializedSize(null);
        // The write buffer is capped at 4096 bytes: a 10000-byte message uses 4096 and a 200-byte
        // message uses 200.
        int bufferSize = messageSize > 4096 ? 4096 : messageSize;
        StreamWriter streamWriter = new StreamWriter(output, bufferSize);
        message.writeTo(streamWriter);
        // Only bytes still held in the writer are flushed; output itself is not closed here.
        if (streamWriter.pending > 0) {
            streamWriter.flush();
        }
        return Unit.INSTANCE;
    }

    /**
     * The five params fields are passed to StandardCodec in order, first to fifth.
     */
    @Override
    public Codec createCodec(CodecParams params) {
        return new StandardCodec(
            params.first,
            params.second,
            params.third,
            params.fourth,
            params.fifth
        );
    }

    /**
     * Wraps the value in a one-element JSON array, turns it into text and encodes it with
     * JsonCodec; a value of 5 becomes "[5]", which decodeEnvelope returns as 5.
     */
    @Override
    public ByteBuffer encodeSuccess(Object param1) {
        JSONArray jsonArray = new JSONArray().put(JsonHelper.toJsonValue(param1));
        if (jsonArray == null) {
            return null;
        }
        Object json = JsonHelper.toJsonValue(jsonArray);
        if (json instanceof String) {
            return JsonCodec.INSTANCE.encode(JSONObject.quote((String) json));
        }
        return JsonCodec.INSTANCE.encode(json.toString());
    }

    /**
     * Produces a four-element array ["error", code, null, message]; for code "E1" and message
     * "bad" the text is ["error","E1",null,"bad"].
     */
    @Override
    public ByteBuffer encodeError(String code, String message) {
        JSONArray errorArray = new JSONArray()
            .put("error")
            .put(JsonHelper.toJsonValue(code))
            .put(JSONObject.NULL)
            .put(JsonHelper.toJsonValue(message));
        if (errorArray == null) {
            return null;
        }
        Object json = JsonHelper.toJsonValue(errorArray);
        if (json instanceof String) {
            return JsonCodec.INSTANCE.encode(JSONObject.quote((String) json));
        }
        return JsonCodec.INSTANCE.encode(json.toString());
    }

    /**
     * Produces the three-element array [code, message, exception]; code is put as given, while
     * message and exception go through JsonHelper.toJsonValue first.
     */
    @Override
    public ByteBuffer encodeTriple(String code, String message, Object exception) {
        JSONArray errorArray = new JSONArray()
            .put(code)
            .put(JsonHelper.toJsonValue(message))
            .put(JsonHelper.toJsonValue(exception));
        if (errorArray == null) {
            return null;
        }
        Object json = JsonHelper.toJsonValue(errorArray);
        if (json instanceof String) {
            return JsonCodec.INSTANCE.encode(JSONObject.quote((String) json));
        }
        return JsonCodec.INSTANCE.encode(json.toString());
    }

    /**
     * Shows the not_set string when the text is null or empty, since TextUtils.isEmpty treats both
     * alike; the preference must be an EditTextPreference or the cast fails.
     */
    @Override
    public CharSequence getSummaryText(Preference preference) {
        EditTextPreference editText = (EditTextPreference) preference;
        return TextUtils.isEmpty(editText.getText()) ? editText.getContext().getString(R.string.not_set) : editText.getText();
    }

    /**
     * Encodes a call as {"method": name, "args": value}; call.first must be a String or the cast
     * throws. A JSONException is rethrown as IllegalArgumentException so callers deal with a
     * single unchecked type.
     */
    @Override
    public ByteBuffer encodeMethodCall(PairHolder call) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", (String) call.first);
            json.put("args", JsonHelper.toJsonValue(call.second));
            Object jsonObj = JsonHelper.toJsonValue(json);
            if (jsonObj instanceof String) {
                return JsonCodec.INSTANCE.encode(JSONObject.quote((String) jsonObj));
            }
            return JsonCodec.INSTANCE.encode(jsonObj.toString());
        } catch (JSONException invalidJson) {
            throw new IllegalArgumentException("Invalid JSON", invalidJson);
        }
    }

    /**
     * A null buffer gives decoded null and ends in "Invalid method call: null". A missing "method"
     * key makes json.get throw JSONException, reported as "Invalid JSON", while a non-string
     * method falls through to the invalid call error. A missing "args" key and an explicit JSON
     * null both decode as null args.
     */
    @Override
    public PairHolder decodeMethodCall(ByteBuffer data) {
        Object decoded;
        try {
            if (data == null) {
                decoded = null;
            } else {
                JSONTokener tokener = new JSONTokener(JsonCodec.INSTANCE.decode(data));
                Object result = tokener.nextValue();
                // Any characters left after the first value, as in "{}x", make the whole buffer
                // invalid rather than being ignored.
                if (tokener.more()) {
                    throw new IllegalArgumentException("Invalid JSON");
                }
                decoded = result;
            }
            if (decoded instanceof JSONObject) {
                JSONObject json = (JSONObject) decoded;
                Object method = json.get("method");
                Object args = json.opt("args");
                if (args == JSONObject.NULL) {
                    args = null;
                }
                if (method instanceof String) {
                    return new PairHolder((String) method, args, 9, false);
                }
            }
            throw new IllegalArgumentException("Invalid method call: " + decoded);
        } catch (JSONException invalidJson) {
            throw new IllegalArgumentException("Invalid JSON", invalidJson);
        }
    }

    /**
     * A one-element array is a success and returns its value, with JSON null mapped to Java null;
     * for example [42] returns 42. A three-element array whose first item is a String and whose
     * second is null or a String throws ChannelException, so ["E1","bad",null] throws with code
     * "E1", message "bad" and null details. Every other shape throws IllegalArgumentException.
     */
    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        try {
            JSONTokener tokener = new JSONTokener(JsonCodec.INSTANCE.decode(envelope));
            Object decoded = tokener.nextValue();
            if (tokener.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
            if (decoded instanceof JSONArray) {
                JSONArray json = (JSONArray) decoded;
                if (json.length() == 1) {
                    Object result = json.opt(0);
                    if (result == JSONObject.NULL) {
                        result = null;
                    }
                    return result;
                }
                if (json.length() == 3) {
                    // A JSON null in the first slot is JSONObject.NULL rather than a String, so
                    // such an envelope ends as invalid rather than as a ChannelException.
                    Object code = json.get(0);
                    Object errorMessage = json.opt(1);
                    if (errorMessage == JSONObject.NULL) {
                        errorMessage = null;
                    }
                    Object details = json.opt(2);
                    if (details == JSONObject.NULL) {
                        details = null;
                    }
                    if (code instanceof String && (errorMessage == null || errorMessage instanceof String)) {
                        throw new ChannelException((String) code, (String) errorMessage, details);
                    }
                }
            }
            throw new IllegalArgumentException("Invalid envelope: " + decoded);
        } catch (JSONException invalidJson) {
            throw new IllegalArgumentException("Invalid JSON", invalidJson);
        }
    }

    /**
     * Mode 16 answers every call with success(null); every other mode returns without calling
     * reply.
     */
    @Override
    public void onMethodCall(PairHolder call, Reply reply) {
        switch (mode) {
            case 16:
                reply.success(null);
                return;
            default:
                return;
        }
    }

    public void fillNodeInfo(AccessibilityNodeInfo info, NodeInfoWrapper wrapper) {
    }

    @Override
    public void handleMessage(ByteBuffer message, MessageReply reply) {
        JsonCodec.INSTANCE.decode(message);
    }

    /**
     * Posts a notification for each alert whose id is not in the stored seen set, then replaces
     * that set with the ids of the current batch. For example, seen {a, b} and alerts [b, c] post
     * only c and store {b, c}; an id missing from one batch and present again later is posted
     * again. synchronized keeps two calls on the same object from interleaving the read and the
     * rewrite of the set.
     */
    public synchronized void showNewAlerts(Context context, ArrayList alerts) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("terziplus_alerts", Context.MODE_PRIVATE);
        // When no set has been stored yet the default is an empty set, so on the first run every
        // alert counts as fresh.
        Set<String> storedIds = sharedPreferences.getStringSet("seen", EmptyCollections.SET);
        Set seenIds = CollectionUtils.toSet(storedIds);
        ArrayList currentIdList = new ArrayList<>(CollectionSizes.sizeOf(alerts));
        int count = alerts.size();
        for (int index = 0; index < count; index++) {
            currentIdList.add(((AlertItem) alerts.get(index)).id);
        }
        Set currentIds = CollectionUtils.toSet(currentIdList);
        // Only alerts that were not stored as seen are posted
        ArrayList freshAlerts = new ArrayList<>();
        int freshCount = alerts.size();
        for (int index = 0; index < freshCount; index++) {
            Object alert = alerts.get(index);
            if (!seenIds.contains(((AlertItem) alert).id)) {
                freshAlerts.add(alert);
            }
        }
        // The seen set is saved before the permission and enabled checks, so alerts that could not
        // be posted are still counted as seen.
        sharedPreferences.edit().putStringSet("seen", currentIds).apply();
        // When nothing is fresh, no channel, permission or notification work is done at all.
        if (!freshAlerts.isEmpty()) {
            int sdk = Build.VERSION.SDK_INT;
            // From Android 13 posting needs the runtime permission; notifications must be enabled as well
            boolean permissionMissing = sdk >= Build.VERSION_CODES.TIRAMISU && context.checkPermission("android.permission.POST_NOTIFICATIONS",
                    android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED;
            // checkPermission returns PERMISSION_GRANTED when the permission is held. Below
            // API 33 no runtime check is made, and only the enabled flag decides.
            if (!permissionMissing && new NotificationHelper(context).manager.areNotificationsEnabled()) {
                // Notification channels exist from API 26, so the channel is created only there
                // and only when findChannel does not already find it.
                if (sdk >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    if (ChannelApi.findChannel(notificationManager) == null) {
                        ChannelApi.startChannel();
                        NotificationChannel channel = ChannelApi.newChannel();
                        ChannelApi.configureChannel(channel);
                        notificationManager.createNotificationChannel(channel);
                    }
                }
                NotificationHelper notifier = new NotificationHelper(context);
                // A SecurityException while posting stops the remaining alerts and the summary;
                // notifications already posted stay, and the seen set has already been saved.
                try {
                    int size = freshAlerts.size();
                    for (int index = 0; index < size; index++) {
                        AlertItem alert = (AlertItem) freshAlerts.get(index);
                        // The notification id is the hash of the alert id string, so a repeated id
                        // replaces the earlier notification, and two different ids with equal
                        // hashes also replace each other. The same hash serves as the
                        // PendingIntent request code, which keeps each alert's extras separate.
                        int notificationId = alert.id.hashCode();
                        NotificationBuilder builder = new NotificationBuilder(context);
                        builder.notification.icon = R.drawable.ic_stat_terziplus;
                        // Title, body and the style's content all pass through limitText before
                        // being set.
                        builder.title = NotificationBuilder.limitText(alert.title);
                        builder.text = NotificationBuilder.limitText(alert.message);
                        NotificationStyle bigText = new NotificationStyle(0);
                        bigText.content = NotificationBuilder.limitText(alert.message);
                        builder.setStyle(bigText);
                        builder.contentIntent = createAlertIntent(context, alert.id.hashCode(), alert.workId, alert.url);
                        // Tapping the notification dismisses it.
                        builder.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        // The same group key as the summary lets the system bundle these
                        // notifications under it.
                        builder.group = "com.ixrivo.terziplus.ALERTS";
                        notifier.post(notificationId, builder.build());
                    }
                    // A summary is posted only for two or more fresh alerts; a single alert is
                    // shown on its own.
                    if (freshAlerts.size() > 1) {
                        NotificationStyle inbox = new NotificationStyle(1);
                        inbox.content = new ArrayList<>();
                        for (AlertItem alert : (List<AlertItem>) CollectionUtils.toList(freshAlerts)) {
                            // Each inbox line is "title: message", so title "A" and message "B"
                            // give "A: B", limited like the other texts.
                            String line = alert.title + ": " + alert.message;
                            ((ArrayList) inbox.content).add(NotificationBuilder.limitText(line));
                        }
                        NotificationBuilder summary = new NotificationBuilder(context);
                        summary.notification.icon = R.drawable.ic_stat_terziplus;
                        // The summary title starts with the count of fresh alerts, so three fresh
                        // alerts give a title beginning with "3".
                        summary.title = NotificationBuilder.limitText(freshAlerts.size() + " i\u015f ilgilenmenizi bekliyor");
                        summary.setStyle(inbox);
                        // The summary uses 4800 both as request code and as notification id, with
                        // no work id and an empty url, so its intent carries neither extra.
                        summary.contentIntent = createAlertIntent(context, 4800, null, "");
                        summary.group = "com.ixrivo.terziplus.ALERTS";
                        // Marks this notification as the summary of the group that the individual
                        // alerts joined above.
                        summary.groupSummary = true;
                        summary.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifier.post(4800, summary.build());
                    }
                } catch (SecurityException ignored) {
                }
                return;
            }
        }
    }
}
