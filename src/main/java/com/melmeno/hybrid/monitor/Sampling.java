package com.melmeno.hybrid.monitor;

/**
 * Share of monitor events kept, from all of them down to none.
 */
public enum Sampling {
    All,
    OneTenth,
    OnePercent,
    OneThousandth,
    OneTenThousandth,
    Zero
}
