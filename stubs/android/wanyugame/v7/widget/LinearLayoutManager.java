// Stand-in for the relocated RecyclerView LinearLayoutManager (the real library is not served here): only the members this module calls.
package android.wanyugame.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }
}
