package tomato.temperature;

/**
 * Receives each reading the read thread computes: object, ambient, averaged ambient slope and
 * human temperature, in degrees Celsius.
 */
public interface IBleInfoInterface {
    void getTemperature(float object, float ambient, float avrambslope, float human);
}
