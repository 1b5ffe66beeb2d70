package velvenia.velvenia.network;

public interface TokenManager {
    boolean refreshOrObtainToken();

    /**
     * Checks if there is currently a token set.
     *
     * @return True if there is currently a token set and it is valid.
     */
    boolean isTokenValid();

    /**
     * The interface leaves unstated what this returns when no valid token exists.
     */
    String getToken();
}
