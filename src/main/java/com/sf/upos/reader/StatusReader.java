package com.sf.upos.reader;

/**
 * Status of a card reader as InfiniteReaderImpl reads it: name, version, serial number, battery
 * charge in volts and battery level.
 */
public class StatusReader {

    private String name;

    private String version;

    private String serialNumber;

    private double charge;

    private int level;

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
