/*
 * Optional client-side paytype values, each null unless a caller sets it.
 */
package velvenia.velvenia.model.payloads.models;

public class PaytypeClientData {
  public String releaseKeyword = null;
  public String envisionwareUserId = null;
  public String voucherCode = null;
}
