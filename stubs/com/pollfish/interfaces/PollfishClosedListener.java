// Stand-in for the Pollfish survey SDK listener PollfishClosedListener (told by PollFish).
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}
