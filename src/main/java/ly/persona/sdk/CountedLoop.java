/*
 * Runs step up to count times while shouldContinue holds, between onStart and onFinish, and
 * carries a value and a succeeded flag for subclasses. A zero count returns without calling any
 * hook. A negative count still calls both hooks but never steps. Afterwards remaining is reset to
 * the count.
 */
package ly.persona.sdk;

abstract class CountedLoop<B> {

    private B value;
    private int initialCount = 0;
    private int remaining = 0;

    boolean succeeded = false;

    private void decrementRemaining() {
        if (remaining != 0) {
            remaining--;
        }
    }

    private void resetRemaining() {
        remaining = initialCount;
    }

    private boolean hasRemaining() {
        return remaining > 0;
    }

    protected void repeat(int count) {
        if (count == 0) return;

        this.remaining = count;
        this.initialCount = count;

        resetRemaining();

        onStart();

        while (shouldContinue() && hasRemaining()) {
            step();
            decrementRemaining();
        }

        resetRemaining();
        onFinish();
    }

    abstract void onStart();

    abstract void onFinish();

    abstract void step();

    abstract boolean shouldContinue();

    public void setValue(B value) {
        this.value = value;
    }

    public B getValue() {
        return value;
    }


}
