// Stand-in for the relocated RecyclerView DefaultItemAnimator (the real library is not served here): only the members this module calls.
package android.wanyugame.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
