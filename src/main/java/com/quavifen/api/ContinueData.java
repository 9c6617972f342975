package com.quavifen.api;

/**
 * The figures of a wait in progress: how long and how many are still ahead, how many came after,
 * how far the wait has gone, and how many server notices and updates (notices and the ticks between them) there were so far.
 */
public class ContinueData {
    private float currentWaitTimeSecond = 0;
    private float currentWaitPercent = 0;
    private int currentWaitCount = 0;
    private int currentNextCount = 0;
    private int acountNotice = 0;
    private int updateAcount = 0;
    private int firstWaitCount = -1;

    /** A server answer: the counts are taken and the notice count goes up. */
    void update(Response response) {
        if (firstWaitCount < 0) firstWaitCount = response.getNwait();
        currentWaitCount = response.getNwait();
        currentNextCount = response.getNnext();
        currentWaitTimeSecond = response.getTPS() > 0 ? response.getNwait() / response.getTPS() : response.getTTL();
        currentWaitPercent = firstWaitCount > 0 ? (firstWaitCount - currentWaitCount) * 100f / firstWaitCount : 0;
        acountNotice++;
        updateAcount++;
    }

    /** A second passed between two checks. */
    void tick() {
        currentWaitTimeSecond = Math.max(0, currentWaitTimeSecond - 1);
        updateAcount++;
    }

    public float getCurrentWaitTimeSecond() { return currentWaitTimeSecond; }
    public float getCurrentWaitPercent() { return currentWaitPercent; }
    public int getCurrentWaitCount() { return currentWaitCount; }
    public int getCurrentNextCount() { return currentNextCount; }
    public int getAcountNotice() { return acountNotice; }
    public int getUpdateAcount() { return updateAcount; }
}
