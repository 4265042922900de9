// Stand-in for the old support library's Fragment, which Ion 2.2.1 names in its with()/build()
// overloads; javac must see the class to pick Ion.with(Context). The app never uses it.
package android.support.v4.app;

public class Fragment {
}
