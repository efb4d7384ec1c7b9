package com.beltadex.magicen.adr.ui;

public interface CountdownListener {

    /**
     * Called every time the timer interval has passed.
     *
     * @param timeLeft Time left.
     */
    void onTick(int timeLeft);
}
