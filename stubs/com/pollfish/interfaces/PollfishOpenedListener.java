// Stand-in for the Pollfish survey SDK listener PollfishOpenedListener (told by PollFish).
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}
