/*
 * Immutable generic pair; VastAdData fills it with the offset and url strings of each progress
 * entry, and either one may be null.
 */
package ir.tapsell.sdk.network.model.response;

/**
 * A URL to report once playback passes its offset.
 */
public class OffsetUrl<O, U> {
    private final O offset;
    private final U url;

    public OffsetUrl(O offset, U url) {
        this.offset = offset;
        this.url = url;
    }

    public O getOffset() {
        return offset;
    }

    public U getUrl() {
        return url;
    }
}
