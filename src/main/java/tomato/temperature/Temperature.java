/*
 * A Sugar ORM record for one temperature reading: user id, time in milliseconds and value. The
 * empty constructor lets the ORM build loaded rows.
 */
package tomato.temperature;

import com.orm.SugarRecord;

public class Temperature extends SugarRecord<Temperature> {
    long userId;
    long date;
    float temperature;

    public Temperature(){

    }

    public Temperature(long userId,long date,float temperature){
        this.userId = userId;
        this.date = date;
        this.temperature = temperature;
    }


}
