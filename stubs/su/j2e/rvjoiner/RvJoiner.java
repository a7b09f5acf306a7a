// Stand-in for the RvJoiner library (su.j2e.rvjoiner): joins layouts and adapters, in the order
// added, into one RecyclerView.Adapter and passes the inner adapters' changes on to it.
package su.j2e.rvjoiner;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RvJoiner {

    private final List<Joinable> parts = new ArrayList<>();
    private final JoinedAdapter joinedAdapter = new JoinedAdapter();

    public void add(Joinable joinable) {
        parts.add(joinable);
        if (joinable instanceof JoinableAdapter) {
            ((JoinableAdapter) joinable).getAdapter().registerAdapterDataObserver(new ForwardingObserver());
        }
        joinedAdapter.notifyDataSetChanged();
    }

    public RecyclerView.Adapter getAdapter() {
        return joinedAdapter;
    }

    /** The app's adapters only ever call notifyDataSetChanged, so only that change is passed on. */
    private class ForwardingObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            joinedAdapter.notifyDataSetChanged();
        }
    }

    private class JoinedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Joined view type = index here; each entry is {part index, inner view type}.
         */
        private final List<int[]> viewTypes = new ArrayList<>();

        @Override
        public int getItemCount() {
            int count = 0;
            for (Joinable part : parts) {
                count += part.getItemCount();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            for (int i = 0; i < parts.size(); i++) {
                Joinable part = parts.get(i);
                if (position < part.getItemCount()) {
                    int innerType = part.getItemViewType(position);
                    for (int type = 0; type < viewTypes.size(); type++) {
                        if (viewTypes.get(type)[0] == i && viewTypes.get(type)[1] == innerType) {
                            return type;
                        }
                    }
                    viewTypes.add(new int[]{i, innerType});
                    return viewTypes.size() - 1;
                }
                position -= part.getItemCount();
            }
            throw new IndexOutOfBoundsException("position " + position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int[] type = viewTypes.get(viewType);
            return parts.get(type[0]).onCreateViewHolder(parent, type[1]);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            for (Joinable part : parts) {
                if (position < part.getItemCount()) {
                    part.onBindViewHolder(holder, position);
                    return;
                }
                position -= part.getItemCount();
            }
        }
    }
}
