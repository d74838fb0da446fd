package d.a.a.a.a.a;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.a_2.a_3;

import org.junit.Test;

/** Job 27: each auth API builder makes its own client from its own options type. */
public class BuildersTest {
    static Object build(a_3 builder, Object options) {
        return builder.a(null, null, null, options, null, null);
    }

    @Test
    public void eachBuilderTakesOnlyItsOwnOptions() {
        assertTrue(build(new e(), new c_2()) instanceof d.a.a.a.e.b.b_2);
        assertTrue(build(new f(), new a_2.a_3()) instanceof d.a.a.a.e.a.f);
        assertTrue(build(new g(), GoogleSignInOptions.DEFAULT_SIGN_IN) instanceof com.google.android.gms.auth.api.signin.internal.i);
        assertTrue(build(new g(), null) instanceof com.google.android.gms.auth.api.signin.internal.i);

        assertThrows(ClassCastException.class, () -> build(new e(), new a_2.a_3()));
        assertThrows(ClassCastException.class, () -> build(new f(), GoogleSignInOptions.DEFAULT_SIGN_IN));
        assertThrows(ClassCastException.class, () -> build(new g(), new c_2()));
    }
}
