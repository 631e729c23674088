// Stand-in for ScratchCardLayout's scratch listener (in.codeshuffle.scratchcardlayout.listener.ScratchListener).
package in.codeshuffle.scratchcardlayout.listener;

import in.codeshuffle.scratchcardlayout.ui.ScratchCardLayout;

public interface ScratchListener {
    /** Scratching started. */
    void onScratchStarted();

    /** Scratched percent of the card. */
    void onScratchProgress(ScratchCardLayout layout, int percent);

    /** The card is revealed. */
    void onScratchComplete();
}
