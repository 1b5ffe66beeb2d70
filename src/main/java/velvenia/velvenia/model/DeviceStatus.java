package velvenia.velvenia.model;

/**
 * Holds the status data of a device.
 */
public record DeviceStatus(PrinterStatus printer) {
}
