/*
 * getResult returns the Result given to the constructor, null included, on every call.
 */
package data.callbacks;

import results.Result;

final class InfiniteEnergy extends EnergyManager {

    private final Result result;

    InfiniteEnergy(Result result) {
        this.result = result;
    }

    @Override
    public final Result getResult() {
        return result;
    }
}
