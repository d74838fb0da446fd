package d.a.a.a.a.a.d;

/**
 * Stand-in for Google Play services' auth proxy API.
 */
public interface a_2 {
}
