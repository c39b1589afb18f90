package tomato.temperature.connect;

/**
 * The values passed to StateCallback.onCapsuleConnectState.
 */
public enum ConnectState {
    SUCCESS, DISCONNECT, TIME_OUT
}
