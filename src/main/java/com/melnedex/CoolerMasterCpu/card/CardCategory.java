package com.melnedex.CoolerMasterCpu.card;

/**
 * A page that shows cards; TOTAL stands for all pages together in the limits.
 */
public enum CardCategory {
    TOTAL("total", "total"),
    CPU_GUARD_RESULT("cpu_guard_result", "cpugr");

    private final String name;
    private final String pageName;

    /**
     * The name builds the day-counter keys, "card_quota_" + name, so renaming it restarts the
     * stored counts. The pageName goes into the "page" field of card events.
     */
    CardCategory(String name, String pageName) {
        this.name = name;
        this.pageName = pageName;
    }

    public String getName() {
        return name;
    }

    public String getPageName() {
        return pageName;
    }
}
