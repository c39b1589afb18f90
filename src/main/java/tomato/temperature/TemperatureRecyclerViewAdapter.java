/*
 * Supplies the rows of a RecyclerView from its own list, binding each entry as a SurfaceItem: the
 * selected drawable and selected text color when the item is selected, otherwise the plain ones.
 * Every row shares the one listener given to setOnItemClickListener and carries its SurfaceItem as
 * the tag of its root layout, so the listener reads the clicked item from the view. Callers fill
 * the list with add or addList and must call notifyDataSetChanged themselves.
 */
package tomato.temperature;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRecyclerViewAdapter<T> extends RecyclerView.Adapter<TemperatureRecyclerViewHolder> /* runs on UI thread! */ {

    Context context;
    ArrayList<T> dataObjList;
    View.OnClickListener onItemClickListener;

    /**
     * listType is not read. context must not be null, because onBindViewHolder takes text colors
     * from its resources.
     */
    TemperatureRecyclerViewAdapter(Context context, int listType) {
        this.context = context;
        if( dataObjList == null ) {
            dataObjList = new ArrayList<T>();
        }
    }

    public void add(T obj) {
        dataObjList.add(obj);
    }

    public void addList(List<T> objs) {
        if( objs != null ) {
            dataObjList.addAll(objs);
        }
    }

    public void clearList() {
        if( dataObjList != null ) {
            dataObjList.clear();
        }
    }

    public ArrayList<T> getObjList() {
        return dataObjList;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * [RecyclerView.Adapter] 실제 출력할 뷰를 생성하여 핸들러를 생성한다.
     *
     */
    @Override
    public TemperatureRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_surface_item, parent, false);
        return new TemperatureRecyclerViewHolder(view);
    }

    /**
     * [RecyclerView.Adapter] 실제 리스트 뷰가 어댑터에 연결된 후, position에 해당하는 데이터를 뷰홀더의 아이템뷰에 표시한다.
     */
    @Override
    public void onBindViewHolder(TemperatureRecyclerViewHolder holder, int position) {
        // The cast holds only when T is SurfaceItem; with any other type, binding throws
        // ClassCastException.
        SurfaceItem surfaceItem = (SurfaceItem)dataObjList.get(position);
        if( surfaceItem.isSelected() ) {
            holder.surfaceItemImageView.setImageResource(surfaceItem.getSelectedResId());
            holder.surfaceItemTextView.setText(surfaceItem.getNameResId());
            holder.surfaceItemTextView.setTextColor(context.getResources().getColor(R.color.surface_item_sel_text_color));
        } else {
            holder.surfaceItemImageView.setImageResource(surfaceItem.getResId());
            holder.surfaceItemTextView.setText(surfaceItem.getNameResId());
            holder.surfaceItemTextView.setTextColor(context.getResources().getColor(R.color.surface_item_text_color));
        }

        //listener 설정
        holder.rootSurfaceItemLinearLayout.setOnClickListener(onItemClickListener);

        //clickListener 에서 사용할 obj 공유 (holder 안에 저장하여 공유한다)
        holder.rootSurfaceItemLinearLayout.setTag(surfaceItem);
    }

    /**
     * [RecyclerView.Adapter] 리스트뷰 전체의 아이템의 개수를 반환한다.
     */
    @Override
    public int getItemCount() {
        // Reports 0 rather than failing if the list is null.
        return dataObjList != null ? dataObjList.size() : 0;
    }

    /**
     * [RecyclerView.Adapter] 아이템에 대한 뷰유형을 반환한다
     */
    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so all rows share one pool of recycled
        // holders.
        return -1;
    }
}
