// Stand-in for Google Mobile Ads' RewardItem: the type and amount a rewarded video grants.
package rewarded;

public class RewardInfo {
    private final String type;
    private final int amount;

    public RewardInfo(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
