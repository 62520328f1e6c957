/*
 * Parses a vast JSON object once. Each named array becomes a string list, which is empty when the
 * key is absent, and each progress entry becomes an OffsetUrl. The five Sent flags are the only
 * state that changes after construction. getProgressUrls returns the field itself, not a copy.
 */
package ir.tapsell.sdk.network.model.response;

import ir.tapsell.sdk.network.remote.RemoteFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The VAST event URLs of a video ad, with a flag per one-time event once it has been sent. The
 * progress list is the ad's own: a reported entry is removed from it.
 */
public class VastAdData {
    private final List<String> startUrls;
    private final List<String> firstQuartileUrls;
    private final List<String> midpointUrls;
    private final List<String> thirdQuartileUrls;
    private final List<String> completeUrls;
    private final List<String> fullscreenUrls;
    private final List<String> replayUrls;
    /**
     * Filled in the constructor in the JSON array's order, so the entries keep the order the ad
     * lists them.
     */
    private final List<OffsetUrl<String, String>> progressUrls = new ArrayList<>();
    /**
     * The Sent flags start false and change only through their setters; the fullscreen and replay
     * URLs have no flag.
     */
    private boolean startSent;
    private boolean firstQuartileSent;
    private boolean midpointSent;
    private boolean thirdQuartileSent;
    private boolean completeSent;

    public VastAdData(JSONObject vast) {
        startUrls = RemoteFunction.toList(vast.optJSONArray("start"));
        firstQuartileUrls = RemoteFunction.toList(vast.optJSONArray("firstQuartile"));
        midpointUrls = RemoteFunction.toList(vast.optJSONArray("midpoint"));
        thirdQuartileUrls = RemoteFunction.toList(vast.optJSONArray("thirdQuartile"));
        completeUrls = RemoteFunction.toList(vast.optJSONArray("complete"));
        fullscreenUrls = RemoteFunction.toList(vast.optJSONArray("fullscreen"));
        replayUrls = RemoteFunction.toList(vast.optJSONArray("replay"));
        JSONArray progress = vast.optJSONArray("progress");
        // A missing progress array leaves the list empty; the null check is part of the loop
        // condition, so it is tested on every pass.
        for (int i = 0; progress != null && i < progress.length(); i++) {
            JSONObject entry = progress.optJSONObject(i);
            // offset and url default to null when an entry lacks them, and the offset is kept as
            // the string given, not converted here.
            progressUrls.add(new OffsetUrl<>(entry.optString("offset", null), entry.optString("url", null)));
        }
    }

    public List<String> getStartUrls() {
        return startUrls;
    }

    public List<String> getFirstQuartileUrls() {
        return firstQuartileUrls;
    }

    public List<String> getMidpointUrls() {
        return midpointUrls;
    }

    public List<String> getThirdQuartileUrls() {
        return thirdQuartileUrls;
    }

    public List<String> getCompleteUrls() {
        return completeUrls;
    }

    public List<String> getFullscreenUrls() {
        return fullscreenUrls;
    }

    public List<String> getReplayUrls() {
        return replayUrls;
    }

    public List<OffsetUrl<String, String>> getProgressUrls() {
        return progressUrls;
    }

    public boolean isStartSent() {
        return startSent;
    }

    public void setStartSent(boolean startSent) {
        this.startSent = startSent;
    }

    public boolean isFirstQuartileSent() {
        return firstQuartileSent;
    }

    public void setFirstQuartileSent(boolean firstQuartileSent) {
        this.firstQuartileSent = firstQuartileSent;
    }

    public boolean isMidpointSent() {
        return midpointSent;
    }

    public void setMidpointSent(boolean midpointSent) {
        this.midpointSent = midpointSent;
    }

    public boolean isThirdQuartileSent() {
        return thirdQuartileSent;
    }

    public void setThirdQuartileSent(boolean thirdQuartileSent) {
        this.thirdQuartileSent = thirdQuartileSent;
    }

    public boolean isCompleteSent() {
        return completeSent;
    }

    public void setCompleteSent(boolean completeSent) {
        this.completeSent = completeSent;
    }
}
