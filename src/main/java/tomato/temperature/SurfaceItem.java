/*
 * Holds a selectable item's normal and selected resource ids and its name resource id; only the
 * selected flag can change after construction, through setSelected.
 */
package tomato.temperature;

class SurfaceItem {

    private int resId;
    private int selectedResId;
    private int nameResId;
    private boolean selected;

    SurfaceItem(int resId, int selectedResId, int nameResId, boolean selected) {
        this.resId = resId;
        this.selectedResId = selectedResId;
        this.nameResId = nameResId;
        this.selected = selected;
    }

    public int getResId() {
        return resId;
    }

    public int getSelectedResId() {
        return selectedResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
