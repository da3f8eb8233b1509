/*
 * Callback that takes a format string and its arguments for each log line.
 */
package unnamed;

/**
 * Where AlertsBridge.findNativeLibrary reports each place it looks; the caller hands it in.
 */
public interface LogSink {

    void log(String format, Object[] args);
}
