/*
 * Gson-mapped copy of the fields AwardCaseSlot serializes, read back through AwardCaseSlot's
 * snapshot constructor. It has only getters, so its values come from deserialization or these
 * defaults.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import com.google.gson.annotations.SerializedName;
import services.TimeListener;

public class AwardSlotSnapshot implements TimeListener
{
    @SerializedName("id")
    private int id;

    @SerializedName("awardSize")
    private CaseReward awardSize = CaseReward.NORMAL_AWARD;

    @SerializedName("caseSlotState")
    private CaseSlotState caseSlotState = CaseSlotState.EMPTY;

    /**
     * Reads awardSize, so it depends on that field's initializer running first, which declaration
     * order guarantees.
     */
    @SerializedName("currentTime")
    private long currentTime = awardSize.getTimeToOpen();

    @SerializedName("currentPrice")
    private int currentPrice;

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

    @Override
    public void updateTime(long dt) {
        this.currentTime -= dt;
    }
}
