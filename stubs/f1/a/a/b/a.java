// Stand-in for ScratchCardLayout's scratch listener, under the minified name its caller writes (f1.a.a.b.a).
package f1.a.a.b;

import in.codeshuffle.scratchcardlayout.ui.ScratchCardLayout;

public interface a {
    /** Scratching started. */
    void e();

    /** Scratched percent of the card. */
    void F(ScratchCardLayout layout, int percent);

    /** The card is revealed. */
    void a();
}
