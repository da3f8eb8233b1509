/*
 * Immutable value for one alert; the fields are public and final, and the constructor stores its
 * arguments unchecked, so nulls pass straight through.
 */
package unnamed;

/**
 * One alert from the API: workId is null when the alert names no work, url is "" when it has none.
 */
public final class AlertItem {

    public final String id;
    public final String title;
    public final String message;
    public final Integer workId;
    public final String url;

    public AlertItem(String id, String title, String message, Integer workId, String url) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.workId = workId;
        this.url = url;
    }
}
