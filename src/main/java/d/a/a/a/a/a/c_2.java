package d.a.a.a.a.a;

/**
 * It has no fields, so any instance serves as the options for b_2.c.
 */
public final class c_2 implements com.google.android.gms.common.api.a_2.d_2 { }
