/*
 * Lists the saved users in fixed rows and lets the user add, rename and delete them, each change
 * saved at once through UserData records. onCreate binds each row, name label and edit icon by
 * index from three parallel id arrays. onResume then calls update, which reloads userDatas and
 * shows one row per user, so userDatas is filled only after the first resume. Long-press and
 * edit-icon taps copy the chosen user's id into userId, which the dialog's confirm button reads
 * later. When started with ZERO_FLAG, tapping the first row also saves the passed temperature for
 * that user and opens the chart.
 */
package tomato.temperature;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.util.PTDLog;

public class SettingUserEditActivity extends AppCompatActivity {
    private String TAG = "SettingUserEditActivity";
    /**
     * Set from the ZERO_FLAG extra; while false, tapping the first row does nothing.
     */
    private boolean isZeroFlag = false;
    /**
     * Temperature passed in as ZERO_DATA; stays 0f when the extra is absent, because
     * Bundle.getFloat returns 0 for a missing key.
     */
    private float tempValue = 0f;
    TextView toolbarTitleTextView;
    LinearLayout backBtnImageView;
    ImageView addImageView;
    /**
     * The three arrays are parallel: index i holds the row, its name label and its edit icon for
     * userDatas entry i.
     */
    RelativeLayout[] userEditRelativeLayoutArrays = new RelativeLayout[PTDCommon.MAX_USER_NUM];
    TextView[] userNameTextViewArrays = new TextView[PTDCommon.MAX_USER_NUM];
    ImageView[] userEditImageViewArrays = new ImageView[PTDCommon.MAX_USER_NUM];
    /**
     * Reloaded by update from the database; null until the first onResume, so the click handlers
     * depend on the activity having resumed.
     */
    List<UserData> userDatas;
    InputMethodManager imm;
    /**
     * Id of the user chosen by the last long-press or edit tap; the dialog buttons read this field
     * when they are clicked, not when the dialog opened.
     */
    private long userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("SettingUserEditActivity  onCreate");
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting_user_edit);

        Intent intent = getIntent();
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            // Without extras the defaults stay false and 0f, so the zero-adjust path in the first
            // row's tap handler stays off.
            if(bundle!=null){
                // 0점 조절시 사용
                isZeroFlag = bundle.getBoolean("ZERO_FLAG");
                tempValue = bundle.getFloat("ZERO_DATA");
            }
        }
        // 화면 위치 설정이 1이면 세로 화면을 뒤집어 보여준다
        if (TemperaturePreference.get().get_SCREEN_POSITION() == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        toolbarTitleTextView = (TextView) findViewById(R.id.toolbar_title_text_view);
        backBtnImageView = (LinearLayout) findViewById(R.id.main_menu_btn_image_view);
        addImageView = (ImageView) findViewById(R.id.add_image_view);

        toolbarTitleTextView.setText(R.string.user);
        addImageView.setImageResource(R.drawable.selector_add_btn);

        // Kept for the rename dialog, which shows and hides the soft keyboard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Index i picks the i-th id from each getter, so MAX_USER_NUM must not exceed the 20 ids
        // those arrays list, or the lookup throws ArrayIndexOutOfBoundsException.
        for(int i = 0 ; i < PTDCommon.MAX_USER_NUM; i++) {
            int[] layoutIds = getUserEditLayoutID();
            int[] nameTextIds = getNameTextArray();
            int[] editImageIds = getUserImage();

            userEditRelativeLayoutArrays[i] = (RelativeLayout) findViewById(layoutIds[i]);
            userNameTextViewArrays[i] = (TextView) findViewById(nameTextIds[i]);
            userEditImageViewArrays[i] = (ImageView) findViewById(editImageIds[i]);
        }


        backBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the screen; adds, renames and deletes are already saved when
                // they happen.
                finish();
            }
        });
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check is what caps the list: update shows one row per user and would index
                // past the row arrays if more than MAX_USER_NUM users existed.
                if(userDatas.size() >= PTDCommon.MAX_USER_NUM){
                    Toast.makeText(getApplicationContext(),R.string.dialog_nomore_user,Toast.LENGTH_LONG).show();
                }else{
                    // Logs each existing title and id; nothing else happens in this loop.
                    for(int i = 0 ; i < userDatas.size() ; i++){
                        L.d("title : "+userDatas.get(i).title +", ID: "+userDatas.get(i).getId());
                    }
                    // Every new user gets the same default title from R.string.user_string and is
                    // renamed later through the edit icon; update then re-reads the list so the
                    // new row becomes visible.
                    new UserData(getResources().getString(R.string.user_string)).save();
                    update();
                }
            }
        });

        // Only the first row gets a tap handler; the other rows react only to the long-press set
        // in update.
        userEditRelativeLayoutArrays[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 먼저 유저를 만들고 0점을 조절한 경우
                if(isZeroFlag){
                    // 온도 저장
                    Temperature temperature = new Temperature(userDatas.get(0).getId(), System.currentTimeMillis(), tempValue);
                    temperature.save();

                    // Opens the chart with seluser 0, the first user whose reading was just saved,
                    // and finishes so Back does not return to this list.
                    Intent intent = new Intent(getApplicationContext(),TemperatureChart.class);
                    intent.putExtra("seluser",0);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }
    private void update(){

        // Sugar ORM listAll returns every stored UserData; a row's position on screen is its index
        // in this list, which both click handlers rely on.
        userDatas = UserData.listAll(UserData.class);
        for(int i = 0 ; i < userEditRelativeLayoutArrays.length ; i++) {
            // Listeners are attached to every row, hidden ones included, on each call; setting the
            // same listener again changes nothing.
            userEditRelativeLayoutArrays[i].setOnLongClickListener(onDeleteClickListener);
            userEditImageViewArrays[i].setOnClickListener(onClickListener);

            // Hiding every row first makes a removed user's row disappear: after a delete leaves 3
            // users, rows 0 to 2 are shown again and row 3 stays hidden.
            userEditRelativeLayoutArrays[i].setVisibility(View.GONE);
        }
        for(int i = 0 ; i < userDatas.size() ; i ++){
            userEditRelativeLayoutArrays[i].setVisibility(View.VISIBLE);
            userNameTextViewArrays[i].setText(userDatas.get(i).title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PTDLog.d(PTDLog.TAG,"[UserEdit]onResume");

        // Refreshing here covers the first display and any change made while another screen was in
        // front.
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PTDLog.d(PTDLog.TAG,"[UserEdit]onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PTDLog.d(PTDLog.TAG,"[UserEdit]onDestroy");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Long-press handler for every row, attached in update; it finds the user from the row's view
     * id, stores that id and asks for confirmation before deleting.
     */
    View.OnLongClickListener onDeleteClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Reset so a view id matching no case leaves 0 instead of the previous user's id.
            userId = 0;
            // Row k maps to userDatas index k-1, e.g. with three users a long-press on row 2
            // selects userDatas.get(1); only rows of existing users are visible, so that index
            // exists.
            switch(v.getId()) {
                case R.id.user_edit_relative_layout_1:
                    userId = userDatas.get(0).getId();
                    break;
                case R.id.user_edit_relative_layout_2:
                    userId = userDatas.get(1).getId();
                    break;
                case R.id.user_edit_relative_layout_3:
                    userId = userDatas.get(2).getId();
                    break;
                case R.id.user_edit_relative_layout_4:
                    userId = userDatas.get(3).getId();
                    break;
                case R.id.user_edit_relative_layout_5:
                    userId = userDatas.get(4).getId();
                    break;
                case R.id.user_edit_relative_layout_6:
                    userId = userDatas.get(5).getId();
                    break;
                case R.id.user_edit_relative_layout_7:
                    userId = userDatas.get(6).getId();
                    break;
                case R.id.user_edit_relative_layout_8:
                    userId = userDatas.get(7).getId();
                    break;
                case R.id.user_edit_relative_layout_9:
                    userId = userDatas.get(8).getId();
                    break;
                case R.id.user_edit_relative_layout_10:
                    userId = userDatas.get(9).getId();
                    break;
                case R.id.user_edit_relative_layout_11:
                    userId = userDatas.get(10).getId();
                    break;
                case R.id.user_edit_relative_layout_12:
                    userId = userDatas.get(11).getId();
                    break;
                case R.id.user_edit_relative_layout_13:
                    userId = userDatas.get(12).getId();
                    break;
                case R.id.user_edit_relative_layout_14:
                    userId = userDatas.get(13).getId();
                    break;
                case R.id.user_edit_relative_layout_15:
                    userId = userDatas.get(14).getId();
                    break;
                case R.id.user_edit_relative_layout_16:
                    userId = userDatas.get(15).getId();
                    break;
                case R.id.user_edit_relative_layout_17:
                    userId = userDatas.get(16).getId();
                    break;
                case R.id.user_edit_relative_layout_18:
                    userId = userDatas.get(17).getId();
                    break;
                case R.id.user_edit_relative_layout_19:
                    userId = userDatas.get(18).getId();
                    break;
                case R.id.user_edit_relative_layout_20:
                    userId = userDatas.get(19).getId();
                    break;
            }
            // A new dialog is built for each long-press and holds its own button listeners.
            final Dialog dialog = new Dialog(SettingUserEditActivity.this);
            // 커스텀 다이얼로그 사용
            View dialogLayout = View.inflate(getApplicationContext(), R.layout.dialog_list_delete, null);
            // requestWindowFeature has to come before setContentView, because Android rejects
            // feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // The buttons are looked up in the dialog's content, not in the activity layout.
            View deleteTextView = dialog.findViewById(R.id.user_delete_btn_text_view);
            View deleteCancelTextView = dialog.findViewById(R.id.user_delete_cancle_btn_text_view);

            deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PTDLog.e(PTDLog.TAG,"[Edit]DELTE UserID: "+userId);
                    L.d("userId : "+userId);
                    // Loads the record by the stored userId and deletes it; update then redraws,
                    // so users after it move up one row.
                    UserData userData = UserData.findById(UserData.class,userId);
                    userData.delete();
                    update();
                    dialog.dismiss();
                }
            });
            // Cancel only closes the dialog; nothing is deleted.
            deleteCancelTextView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                        }
                                                    });

            // Returning true consumes the long press, so the row's click does not follow it.
            return true;
        }
    };
///// 유저 수정 리스너
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles taps on the edit icons, attached in update; it finds the user from the
            // icon's view id and opens a rename dialog prefilled with that user's title.
            PTDLog.d(PTDLog.TAG,"[UserEdit]EDIT ID: "+v.getId());
            // Reset for the same reason as in the delete handler.
            userId = 0;
            // Name shown in the dialog if the tapped view matches no case.
            String userName = "USER 1";
            // Icon k maps to userDatas index k-1, the same scheme as the delete handler.
            switch (v.getId()){
                case R.id.user_edit_image_view_1:
                    userName = userDatas.get(0).title;
                    userId = userDatas.get(0).getId();
                    break;
                case R.id.user_edit_image_view_2:
                    userName = userDatas.get(1).title;
                    userId = userDatas.get(1).getId();
                    break;
                case R.id.user_edit_image_view_3:
                    userName = userDatas.get(2).title;
                    userId = userDatas.get(2).getId();
                    break;
                case R.id.user_edit_image_view_4:
                    userName = userDatas.get(3).title;
                    userId = userDatas.get(3).getId();
                    break;
                case R.id.user_edit_image_view_5:
                    userName = userDatas.get(4).title;
                    userId = userDatas.get(4).getId();
                    break;
                case R.id.user_edit_image_view_6:
                    userName = userDatas.get(5).title;
                    userId = userDatas.get(5).getId();
                    break;
                case R.id.user_edit_image_view_7:
                    userName = userDatas.get(6).title;
                    userId = userDatas.get(6).getId();
                    break;
                case R.id.user_edit_image_view_8:
                    userName = userDatas.get(7).title;
                    userId = userDatas.get(7).getId();
                    break;
                case R.id.user_edit_image_view_9:
                    userName = userDatas.get(8).title;
                    userId = userDatas.get(8).getId();
                    break;
                case R.id.user_edit_image_view_10:
                    userName = userDatas.get(9).title;
                    userId = userDatas.get(9).getId();
                    break;
                case R.id.user_edit_image_view_11:
                    userName = userDatas.get(10).title;
                    userId = userDatas.get(10).getId();
                    break;
                case R.id.user_edit_image_view_12:
                    userName = userDatas.get(11).title;
                    userId = userDatas.get(11).getId();
                    break;
                case R.id.user_edit_image_view_13:
                    userName = userDatas.get(12).title;
                    userId = userDatas.get(12).getId();
                    break;
                case R.id.user_edit_image_view_14:
                    userName = userDatas.get(13).title;
                    userId = userDatas.get(13).getId();
                    break;
                case R.id.user_edit_image_view_15:
                    userName = userDatas.get(14).title;
                    userId = userDatas.get(14).getId();
                    break;
                case R.id.user_edit_image_view_16:
                    userName = userDatas.get(15).title;
                    userId = userDatas.get(15).getId();
                    break;
                case R.id.user_edit_image_view_17:
                    userName = userDatas.get(16).title;
                    userId = userDatas.get(16).getId();
                    break;
                case R.id.user_edit_image_view_18:
                    userName = userDatas.get(17).title;
                    userId = userDatas.get(17).getId();
                    break;
                case R.id.user_edit_image_view_19:
                    userName = userDatas.get(18).title;
                    userId = userDatas.get(18).getId();
                    break;
                case R.id.user_edit_image_view_20:
                    userName = userDatas.get(19).title;
                    userId = userDatas.get(19).getId();
                    break;
            }
            L.d("측정 기록에서 선택한 유저 id 값 : "+userId);

            final Dialog dialog = new Dialog(SettingUserEditActivity.this);
            // 커스텀 다이얼로그 사용
            View dialogLayout = View.inflate(getApplicationContext(), R.layout.dialog_edit_user_name, null);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            final EditText nameEditText = (EditText)dialog.findViewById(R.id.name_edit_text);
            nameEditText.setText(userName);
            final TextView nameEditTextView = (TextView)dialog.findViewById(R.id.user_name_change_btn_text_view);

            // Places the cursor after the prefilled name so typing continues from its end.
            nameEditText.setSelection(nameEditText.length());

            // 포커스를 주어야 edittext를 누를때 키보드가 올라올 수 있다
            nameEditText.requestFocus();
            // 키보드를 보여달라 SHOW FORCE
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            // Confirm saves the new name only if the field is not empty.
            nameEditTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty field is rejected; e.g. a single space has length 1 and is
                    // saved as the name.
                    if (nameEditText.getText().length() > 0) {
                        // Re-reads the record by userId rather than reusing the list entry, then
                        // saves the new title and redraws the rows.
                        UserData userData = UserData.findById(UserData.class, userId);
                        userData.title = nameEditText.getText().toString();
                        userData.save();
                        update();
                        // 키보드 숨기기
                        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                        dialog.dismiss();
                    } else {
                        // The dialog stays open so a name can still be typed.
                        Toast.makeText(getApplicationContext(), "이름을 입력해주세요.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Cancel hides the keyboard too, because one opened with SHOW_FORCED stays up after
            // the dialog is dismissed unless hidden explicitly.
            View nameCancelTextView = dialog.findViewById(R.id.user_name_cancle_btn_text_view);
            nameCancelTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                    dialog.dismiss();
                }
            });
        }
    };

    /**
     * Row ids in display order; index i here matches index i in getNameTextArray and getUserImage,
     * and a new array is built on every call.
     */
    private int[] getUserEditLayoutID(){
        return new int[]{
     R.id.user_edit_relative_layout_1,
     R.id.user_edit_relative_layout_2,
     R.id.user_edit_relative_layout_3,
     R.id.user_edit_relative_layout_4,
     R.id.user_edit_relative_layout_5,
     R.id.user_edit_relative_layout_6,
     R.id.user_edit_relative_layout_7,
     R.id.user_edit_relative_layout_8,
     R.id.user_edit_relative_layout_9,
     R.id.user_edit_relative_layout_10,
     R.id.user_edit_relative_layout_11,
     R.id.user_edit_relative_layout_12,
     R.id.user_edit_relative_layout_13,
     R.id.user_edit_relative_layout_14,
     R.id.user_edit_relative_layout_15,
     R.id.user_edit_relative_layout_16,
     R.id.user_edit_relative_layout_17,
     R.id.user_edit_relative_layout_18,
     R.id.user_edit_relative_layout_19,
     R.id.user_edit_relative_layout_20
        };
    }
    /**
     * Name label ids, parallel to getUserEditLayoutID.
     */
    private int[] getNameTextArray(){
        return new int[]{
     R.id.user_name_text_view_1,
     R.id.user_name_text_view_2,
     R.id.user_name_text_view_3,
     R.id.user_name_text_view_4,
     R.id.user_name_text_view_5,
     R.id.user_name_text_view_6,
     R.id.user_name_text_view_7,
     R.id.user_name_text_view_8,
     R.id.user_name_text_view_9,
     R.id.user_name_text_view_10,
     R.id.user_name_text_view_11,
     R.id.user_name_text_view_12,
     R.id.user_name_text_view_13,
     R.id.user_name_text_view_14,
     R.id.user_name_text_view_15,
     R.id.user_name_text_view_16,
     R.id.user_name_text_view_17,
     R.id.user_name_text_view_18,
     R.id.user_name_text_view_19,
     R.id.user_name_text_view_20
        };
    }
    /**
     * Edit icon ids, parallel to the other two arrays.
     */
    private int[] getUserImage(){
        return new int[]{
     R.id.user_edit_image_view_1,
     R.id.user_edit_image_view_2,
     R.id.user_edit_image_view_3,
     R.id.user_edit_image_view_4,
     R.id.user_edit_image_view_5,
     R.id.user_edit_image_view_6,
     R.id.user_edit_image_view_7,
     R.id.user_edit_image_view_8,
     R.id.user_edit_image_view_9,
     R.id.user_edit_image_view_10,
     R.id.user_edit_image_view_11,
     R.id.user_edit_image_view_12,
     R.id.user_edit_image_view_13,
     R.id.user_edit_image_view_14,
     R.id.user_edit_image_view_15,
     R.id.user_edit_image_view_16,
     R.id.user_edit_image_view_17,
     R.id.user_edit_image_view_18,
     R.id.user_edit_image_view_19,
     R.id.user_edit_image_view_20,
        };
    }
}
