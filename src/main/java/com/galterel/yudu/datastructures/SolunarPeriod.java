package com.galterel.yudu.datastructures;

/**
 * One major or minor solunar period, as "from" and "to" times.
 */
public class SolunarPeriod {
    private String mFrom;
    private String mTo;

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        this.mTo = to;
    }
}
