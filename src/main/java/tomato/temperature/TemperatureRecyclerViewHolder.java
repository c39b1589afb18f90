/*
 * Holds the root layout, icon and label of one surface row, looked up once when the holder is made
 * so each bind can reuse them.
 */
package tomato.temperature;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TemperatureRecyclerViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout rootSurfaceItemLinearLayout;
    public ImageView surfaceItemImageView;
    public TextView surfaceItemTextView;

    public TemperatureRecyclerViewHolder(View itemView) {
        super(itemView);
        // The ids come from layout_surface_item, which the adapter inflates.
        rootSurfaceItemLinearLayout = (LinearLayout)itemView.findViewById(R.id.root_surface_item_linear_layout);
        surfaceItemImageView = (ImageView)itemView.findViewById(R.id.surface_item_image_view);
        surfaceItemTextView = (TextView)itemView.findViewById(R.id.surface_item_text_view);
    }
}
