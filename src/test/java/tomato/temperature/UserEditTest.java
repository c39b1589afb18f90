/*
 * Tests the user-edit screen under Robolectric by pressing its controls and checking both the
 * stored UserData records and the numbered row views. Rows are looked up by resource name, a
 * prefix plus a 1-based row number, so row n shows the record at index n-1 of listAll. One test
 * adds, renames and deletes. One checks that an empty name is refused and that the list stops at
 * twenty users. The last opens the screen with a pending value and no users, and checks that the
 * value is saved for the first user created.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tomato.temperature.temperature.SplashScreen;

public class UserEditTest extends AppTest {

    /**
     * Reads the name shown in one row. The id is resolved at run time from "user_name_text_view_"
     * plus the 1-based row number, so the test follows the layout's numbered ids rather than R
     * fields.
     */
    private static String rowName(SettingUserEditActivity edit, int row) {
        int id = edit.getResources().getIdentifier("user_name_text_view_" + row, "id", edit.getPackageName());
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    private static View row(SettingUserEditActivity edit, String name, int row) {
        return edit.findViewById(edit.getResources().getIdentifier(name + row, "id", edit.getPackageName()));
    }

    @Test
    public void usersAreAddedRenamedAndDeleted() {
        // Started first so the counts below hold: one add then gives five users, so four exist
        // once the splash start is done.
        start(SplashScreen.class);
        SettingUserEditActivity edit = start(SettingUserEditActivity.class);
        edit.findViewById(R.id.add_image_view).performClick();
        assertEquals(5, UserData.listAll(UserData.class).size());
        assertEquals(View.VISIBLE, row(edit, "user_edit_relative_layout_", 5).getVisibility());

        row(edit, "user_edit_image_view_", 2).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name_edit_text)).setText("Mia");
        rename.findViewById(R.id.user_name_change_btn_text_view).performClick();
        assertEquals("Mia", rowName(edit, 2));
        // Row 2 shows the record at index 1, so this checks that the rename reached the stored
        // record and not only the view.
        assertEquals("Mia", UserData.listAll(UserData.class).get(1).title);

        row(edit, "user_edit_relative_layout_", 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_btn_text_view).performClick();
        List<UserData> users = UserData.listAll(UserData.class);
        assertEquals(4, users.size());
        // Deleting row 1 moves the other users up one row: the former row 2 is now row 1, and with
        // four users left the fifth row is hidden.
        assertEquals("Mia", rowName(edit, 1));
        assertEquals(View.GONE, row(edit, "user_edit_relative_layout_", 5).getVisibility());
    }

    @Test
    public void emptyNameIsRefusedAndTwentyUsersAreTheMost() {
        start(SplashScreen.class);
        SettingUserEditActivity edit = start(SettingUserEditActivity.class);
        row(edit, "user_edit_image_view_", 1).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name_edit_text)).setText("");
        rename.findViewById(R.id.user_name_change_btn_text_view).performClick();
        // An empty name leaves the first user with the default name, and the dialog stays open for
        // another try.
        assertEquals(edit.getString(R.string.user_string), UserData.listAll(UserData.class).get(0).title);
        assertEquals(true, rename.isShowing());

        // From four users, sixteen presses reach the cap of twenty; the seventeenth is refused and
        // raises the toast checked below.
        for (int i = 0; i < 17; i++) {
            edit.findViewById(R.id.add_image_view).performClick();
        }
        assertEquals(20, UserData.listAll(UserData.class).size());
        assertEquals(edit.getString(R.string.dialog_nomore_user), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoUserTheValueGoesToTheFirstUserCreated() {
        Intent zero = new Intent(app, SettingUserEditActivity.class).putExtra("ZERO_FLAG", true).putExtra("ZERO_DATA", 36.8f);
        SettingUserEditActivity edit = start(SettingUserEditActivity.class, zero);
        edit.findViewById(R.id.add_image_view).performClick();
        // a long press on the row asks to delete and does not save
        View first = row(edit, "user_edit_relative_layout_", 1);
        // Down, a second of looper time, then up at the same point. The touch is held long enough
        // to count as a long press, not a click, so it opens the delete dialog.
        long down = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(1000);
        first.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals(0, Temperature.listAll(Temperature.class).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete_cancle_btn_text_view).performClick();

        // A plain click on the row saves the 36.8 sent as ZERO_DATA for this user, starts the
        // chart screen and finishes the edit screen.
        first.performClick();

        List<Temperature> saved = Temperature.listAll(Temperature.class);
        assertEquals(1, saved.size());
        assertEquals(36.8f, saved.get(0).temperature, 0f);
        Intent chart = shadowOf(edit).getNextStartedActivity();
        assertEquals(TemperatureChart.class.getName(), chart.getComponent().getClassName());
        assertEquals(true, edit.isFinishing());
    }
}
