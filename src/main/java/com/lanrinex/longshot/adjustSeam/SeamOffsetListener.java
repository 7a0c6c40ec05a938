package com.lanrinex.longshot.adjustSeam;

/**
 * Told when the user drags a SeamView; the offset is how far its cut moved, in image pixels.
 */
public interface SeamOffsetListener {
    void onOffsetChanged(int offset);
}
