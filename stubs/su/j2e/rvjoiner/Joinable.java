// Stand-in for the RvJoiner library (su.j2e.rvjoiner): one part of a joined RecyclerView list.
package su.j2e.rvjoiner;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface Joinable {

    int getItemCount();

    int getItemViewType(int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
