/*
 * Models one timed award case slot: its reward tier, state, price and remaining time, which Gson
 * serializes under fixed keys. Constructors create a locked slot from a tier, an empty slot with
 * normal-tier defaults, or a copy of an AwardSlotSnapshot. As a TimeListener, it subtracts each
 * delta passed to updateTime from the remaining time. Nothing here changes the state when the time
 * runs out, so callers read getCurrentTime and use the setters.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import com.google.gson.annotations.SerializedName;
import services.TimeListener;

public class AwardCaseSlot implements TimeListener {

    @SerializedName("id")
    private int id;

    @SerializedName("awardSize")
    private CaseReward awardSize;

    @SerializedName("caseSlotState")
    private CaseSlotState caseSlotState;

    @SerializedName("currentTime")
    private long currentTime;

    @SerializedName("currentPrice")
    private int currentPrice;

    /**
     * Locked slot priced from the tier, but the remaining time is the caller's value, not the
     * tier's opening time.
     */
    public AwardCaseSlot(int id, CaseReward awardSize, long currentTime) {
        this.id = id;
        this.awardSize = awardSize;
        this.currentPrice = awardSize.getPrice();
        this.caseSlotState = CaseSlotState.LOCKED;
        this.currentTime = currentTime;

    }

    /**
     * Empty slot with id and price left at 0 and the normal tier's full opening time. Gson calls a
     * no-argument constructor when one exists, so fields absent from the JSON keep these defaults.
     */
    public AwardCaseSlot() {

        this.awardSize = CaseReward.NORMAL_AWARD;
        this.caseSlotState = CaseSlotState.EMPTY;
        this.currentTime = this.awardSize.getTimeToOpen();

    }

    /**
     * Copies every snapshot field as is, with no checks, to restore a saved slot.
     */
    public AwardCaseSlot(AwardSlotSnapshot snapshot)
    {
        this.id = snapshot.getId();
        this.awardSize = snapshot.getAwardSize();
        this.currentPrice = snapshot.getCurrentPrice();
        this.currentTime = snapshot.getCurrentTime();
        this.caseSlotState = snapshot.getCaseSlotState();
    }

    /**
     * Same as the first constructor, except the id stays 0 and the time is the tier's full opening
     * time.
     */
    public AwardCaseSlot(CaseReward awardSize) {
        this.awardSize = awardSize;
        this.currentPrice = awardSize.getPrice();
        this.caseSlotState = CaseSlotState.LOCKED;
        this.currentTime = awardSize.getTimeToOpen();
    }
    public CaseReward getAwardSize() {
        return awardSize;
    }

    public CaseSlotState getCaseSlotState() {
        return caseSlotState;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getId() {
        return id;
    }

    public void setCaseSlotState(CaseSlotState caseSlotState) {
        this.caseSlotState = caseSlotState;
    }

    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void updateTime(long dt) {
        this.currentTime -= dt;
    }

}
