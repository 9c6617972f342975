// Stand-in for the RecyclerTreeView library's adapter, built on RecyclerView: shows the root nodes and the children
// of every expanded node, one row each, with the binder whose layout the node's content names. A tap goes to the
// listener first; when the listener does not consume it, a node with children expands or collapses.
package tellh.com.recyclertreeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<TreeNode<?>> roots = new ArrayList<>();
    private final List<TreeViewBinder<?>> binders = new ArrayList<>();
    private final List<TreeNode<?>> displayNodes = new ArrayList<>();
    private OnTreeNodeListener onTreeNodeListener;

    public TreeViewAdapter(List<? extends TreeNode<?>> nodes, List<? extends TreeViewBinder<?>> viewBinders) {
        if (nodes != null) roots.addAll(nodes);
        if (viewBinders != null) binders.addAll(viewBinders);
        refreshDisplayNodes();
    }

    public void setOnTreeNodeListener(OnTreeNodeListener listener) {
        onTreeNodeListener = listener;
    }

    private void refreshDisplayNodes() {
        displayNodes.clear();
        addVisible(roots);
    }

    private void addVisible(List<TreeNode<?>> nodes) {
        for (TreeNode<?> node : nodes) {
            displayNodes.add(node);
            if (node.isExpand()) addVisible(node.getChildList());
        }
    }

    private TreeViewBinder<?> binderFor(int layoutId) {
        for (TreeViewBinder<?> binder : binders) {
            if (binder.getLayoutId() == layoutId) return binder;
        }
        throw new IllegalStateException("no binder for layout " + layoutId);
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(view);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TreeNode<?> node = displayNodes.get(position);
        ((TreeViewBinder) binderFor(node.getContent().getLayoutId())).bindView(holder, position, node);
        holder.itemView.setOnClickListener(v -> onRowClick(holder));
    }

    private void onRowClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        TreeNode<?> node = displayNodes.get(position);
        if (onTreeNodeListener != null && onTreeNodeListener.onClick(node, holder)) return;
        if (node.isLeaf()) return;
        boolean wasExpanded = node.isExpand();
        if (wasExpanded) node.collapse(); else node.expand();
        refreshDisplayNodes();
        notifyDataSetChanged();
        if (onTreeNodeListener != null) onTreeNodeListener.onToggle(!wasExpanded, holder);
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    public interface OnTreeNodeListener {
        boolean onClick(TreeNode<?> node, RecyclerView.ViewHolder holder);

        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }
}
