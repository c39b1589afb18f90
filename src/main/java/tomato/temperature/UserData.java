/*
 * A SugarRecord-backed user row whose single field, title, is the name shown in user lists.
 */
package tomato.temperature;

import com.orm.SugarRecord;

public class UserData extends SugarRecord<UserData> {

    String title;

    public UserData() {
    }

    public UserData(String userName) {
        this.title = userName;
    }
}
