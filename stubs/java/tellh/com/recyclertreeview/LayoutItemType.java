// Stand-in for the RecyclerTreeView library's item type (no registry serves the package the menu fragments import):
// a tree node's content names the row layout that shows it.
package tellh.com.recyclertreeview;

public interface LayoutItemType {
    int getLayoutId();
}
