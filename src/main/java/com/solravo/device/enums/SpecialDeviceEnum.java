/*
 * Read-only device descriptors. Each constant holds seven strings: model, device, board, brand,
 * CPU ABI, hardware and manufacturer. They are set once in the constructor and exposed only
 * through getters.
 */
package com.solravo.device.enums;

/**
 * 功能：无法读取 CID 的特殊设备，机器码改用 udid
 * 设备数据不在本仓库，不编造条目：目前没有特殊设备。
 */
public enum SpecialDeviceEnum {
    ;

    private final String model;
    private final String device;
    private final String board;
    private final String brand;
    private final String cpuAbi;
    private final String hardware;
    private final String manufacturer;

    /**
     * Argument order is model, device, board, brand, cpuAbi, hardware, manufacturer; swapping two
     * strings still compiles but stores them under the wrong getter.
     */
    SpecialDeviceEnum(String model, String device, String board, String brand, String cpuAbi,
                      String hardware, String manufacturer) {
        this.model = model;
        this.device = device;
        this.board = board;
        this.brand = brand;
        this.cpuAbi = cpuAbi;
        this.hardware = hardware;
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getDevice() {
        return device;
    }

    public String getBoard() {
        return board;
    }

    public String getBrand() {
        return brand;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public String getHardware() {
        return hardware;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
