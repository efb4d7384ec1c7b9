/*
 * Result subclass whose toString prints ret and its own total_score, which hides the total_score
 * field inherited from Result.
 */
package com.beltadex.magicen.adr.model.result;

public class FinalResult extends Result {
    public int ret;
    public float total_score;

    @Override
    public String toString() {
        return "返回值：" + ret + "，总分：" + total_score;
    }
}
