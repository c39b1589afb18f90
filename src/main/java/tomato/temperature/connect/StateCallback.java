package tomato.temperature.connect;

/**
 * Implemented by listeners that react to ConnectState changes.
 */
public interface StateCallback {
    void onCapsuleConnectState(ConnectState state);
}
