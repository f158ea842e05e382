/*
 * Carries one abnormal ad as a plain record: every field is public and each setter writes it
 * directly, so callers may use either. AdContainerState.updateTime fills one for a force-closed ad
 * and hands it to AbnormalAdStore on a background thread. lastSeen and numberOfAds have setters
 * but no getters.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * One row of abnormal_table: an ad shown in this or an earlier process (see {@link AdRecordMapper}).
 * Times are ms; -1 means not set. lastSeen and numberOfAds come from the creative's aggregate row
 * and are not stored.
 */
public class AbnormalAdRecord {

    /**
     * updateTime sets puuid from SdkConstants' puuid as text, and iuuid from the impression id, or
     * from String.valueOf of the ad object when there is no ad data.
     */
    @Nullable public String puuid;
    @Nullable public String iuuid;
    /**
     * When the source has no creative id, cid falls back to the ad unit id, so it can equal uid.
     */
    @Nullable public String cid;
    @Nullable public String uid;
    public int adt;
    /**
     * adf holds a bit mask of failure reasons. A force close stores 1 shifted left by that
     * reason's ordinal, so ordinal 3 gives 8. adfc counts the failures, which is 1 in that case.
     */
    public int adf;
    public int adfc;
    public int ab;
    @Nullable public String anv;
    public boolean clicked;
    public boolean closed;
    public boolean killed;
    public boolean blocked;
    @Nullable public Set<Integer> blockedTriggers;
    public int clicks;
    public long duration;
    /**
     * The four times default to -1 for unset. For a force close with duration 5000 at now 100000,
     * dt is 95000 and bt is 100000, while et and rt stay -1.
     */
    public long dt = -1;
    public long et = -1;
    public long rt = -1;
    public long bt = -1;
    public long lastSeen;
    public int numberOfAds;

    public String getPuuid() {
        return puuid;
    }

    public void setPuuid(String puuid) {
        this.puuid = puuid;
    }

    public String getIuuid() {
        return iuuid;
    }

    public void setIuuid(String iuuid) {
        this.iuuid = iuuid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public int getAdf() {
        return adf;
    }

    public void setAdf(int adf) {
        this.adf = adf;
    }

    public int getAdfc() {
        return adfc;
    }

    public void setAdfc(int adfc) {
        this.adfc = adfc;
    }

    public int getAb() {
        return ab;
    }

    public void setAb(int ab) {
        this.ab = ab;
    }

    public String getAnv() {
        return anv;
    }

    public void setAnv(String anv) {
        this.anv = anv;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isKilled() {
        return killed;
    }

    public void setKilled(boolean killed) {
        this.killed = killed;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public Set<Integer> getBlockedTriggers() {
        return blockedTriggers;
    }

    public void setBlockedTriggers(Set<Integer> blockedTriggers) {
        this.blockedTriggers = blockedTriggers;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public long getEt() {
        return et;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public long getRt() {
        return rt;
    }

    public void setRt(long rt) {
        this.rt = rt;
    }

    public long getBt() {
        return bt;
    }

    public void setBt(long bt) {
        this.bt = bt;
    }

    /**
     * getDisplayTime, getGuuid, getAdType, getAdFormat and getAdFormatCount return dt, iuuid, adt,
     * adf and adfc, the same values as the plain getters.
     */
    public long getDisplayTime() {
        return dt;
    }

    public String getGuuid() {
        return iuuid;
    }

    public int getAdType() {
        return adt;
    }

    public int getAdFormat() {
        return adf;
    }

    public int getAdFormatCount() {
        return adfc;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setNumberOfAds(int numberOfAds) {
        this.numberOfAds = numberOfAds;
    }
}
