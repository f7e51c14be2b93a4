package com.vivo.unionsdk.open;

/** Stand-in for vivo union SDK's OrderResultInfo (SDK not on Maven Central). */
public class OrderResultInfo {
    private final String cpOrderNumber;

    public OrderResultInfo(String cpOrderNumber) {
        this.cpOrderNumber = cpOrderNumber;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }
}
