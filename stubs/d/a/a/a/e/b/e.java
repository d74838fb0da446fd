package d.a.a.a.e.b;

/**
 * Stand-in for Google Play services' auth proxy API implementation.
 */
public class e implements d.a.a.a.a.a.d.a_2 {
}
