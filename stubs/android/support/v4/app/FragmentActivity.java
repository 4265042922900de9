// Stand-in for the old support library's FragmentActivity, which Ion 2.2.1's with(Fragment) passes on
// as a Context; the JVM's verifier loads it when Ion is first used. The app never uses it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
