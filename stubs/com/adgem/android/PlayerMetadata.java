// Stand-in for the AdGem offer-wall SDK's player metadata: the player id the wall pays.
package com.adgem.android;

public class PlayerMetadata {
    final String id;

    PlayerMetadata(String id) {
        this.id = id;
    }

    public static class Builder {
        private String id;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public PlayerMetadata build() {
            return new PlayerMetadata(id);
        }
    }
}
