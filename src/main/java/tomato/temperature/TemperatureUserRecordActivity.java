/*
 * Shows every stored UserData row by its title in a fullscreen list, with orientation taken from
 * the saved screen position. Tapping a row checks whether any stored Temperature belongs to that
 * user. If none does, a warning toast appears. Otherwise TemperatureChart opens with the row's
 * list position in the "seluser" extra. The back image finishes the activity.
 */
package tomato.temperature;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.util.PTDLog;

public class TemperatureUserRecordActivity extends AppCompatActivity {

    private String TAG = TemperatureUserRecordActivity.class.getSimpleName();
    private List<UserData> mUserDatas;
    private ListView mUserListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        L.d(TAG);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_temperature_record);

        // A stored 0 gives portrait; any other value, for example 1, gives reverse portrait.
        if (TemperaturePreference.get().get_SCREEN_POSITION() == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        PTDLog.d(PTDLog.TAG, "[Record]onCreate");

        // The list order returned here is the order shown, and the position sent to the chart
        // indexes into it.
        mUserDatas = UserData.listAll(UserData.class);
        mUserListView = (ListView) findViewById(R.id.userlistview);

        UserListAdapter userListAdapter = new UserListAdapter(this, mUserDatas);
        mUserListView.setAdapter(userListAdapter);

        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PTDLog.d(PTDLog.TAG, "[Record]onItemClick");
                // The id comes from the activity's own list, not from the adapter, whose getItem
                // and getItemId are not used for clicks.
                long userId = mUserDatas.get(position).getId();

                boolean findUserId = false;

                //find user id
                List<Temperature> allTemp = Temperature.listAll(Temperature.class);
                for (int i = 0; i < allTemp.size(); i++) {
                    if (userId == allTemp.get(i).userId) {
                        findUserId = true;
                    }
                }

                if (findUserId == false) {
                    Toast.makeText(getApplicationContext(), R.string.chart_no_select_body_warning, Toast.LENGTH_SHORT).show();
                    // Clearing empties only the in-memory list that listAll returned.
                    allTemp.clear();
                } else {
                    allTemp.clear();

                    Intent intent = new Intent(getApplicationContext(), TemperatureChart.class);
                    // The extra carries the list index, not the database id. It only identifies
                    // the user when read against the same listAll ordering.
                    intent.putExtra("seluser", position);
                    startActivity(intent);
                }
            }
        });

        final ImageView backBtn = (ImageView) findViewById(R.id.main_menu_btn_image_view);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Holds the same list reference as the activity, so getCount and the clicked position refer to
     * the same rows.
     */
    private class UserListAdapter extends BaseAdapter {

        private Context mContext;
        private List<UserData> mList;
        private LayoutInflater mInflater = null;
        private ViewHolder holder;
        private List<ImageView> mButtonList;

        public UserListAdapter() {

        }

        public UserListAdapter(Context context, List<UserData> list) {
            mContext = context;
            mList = list;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }


        /**
         * Inflates a row only when no recycled view is offered, and caches its view lookups in a
         * ViewHolder stored as the view's tag. Recycled views reuse that tag. Only the name text
         * is rebound per position; the image keeps its inflated state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_list_adapter_inflate_layout, parent, false);
                holder = new ViewHolder();

                holder.userName = (TextView) convertView.findViewById(R.id.user_name_tv);
                holder.button = (ImageView) convertView.findViewById(R.id.user_record_image_btn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.userName.setText(mList.get(position).title);
            return convertView;
        }

        private class ViewHolder {
            ImageView button;
            TextView userName;
        }

    }

}
