/*
 * Mutable holder for a submission's outcome: an integer result code with an id and a status string
 * beside it, set through the constructor or setters without any checks or conversion.
 */
package velvenia.velvenia.model;

public class VelveniaSubmitResult {
    private int result;
    private String gcpId;
    private String gcpStatus;

    public VelveniaSubmitResult(int result, String gcpId, String gcpStatus) {
        this.result = result;
        this.gcpId = gcpId;
        this.gcpStatus = gcpStatus;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getGcpId() {
        return gcpId;
    }

    public void setGcpId(String gcpId) {
        this.gcpId = gcpId;
    }

    public String getGcpStatus() {
        return gcpStatus;
    }

    public void setGcpStatus(String gcpStatus) {
        this.gcpStatus = gcpStatus;
    }
}
