/*
 * Holds the schema for the option, heart_rate, respiration_speed and stress tables: create
 * statements, table names, column names (f_ constants) and column positions (d_ constants). Each
 * d_ position matches the column order of its create statement. The positions are therefore valid
 * cursor indexes only for queries that return every column in that order, such as a query with a
 * null column list.
 */
package health.modenapp.com.android.pocketcheckup.db;

public interface DB_TABLE {

    /**
     * The option table has no key column; DB.createOption inserts its one row when the table is
     * empty.
     */
    int d_option_keep_screen = 0;
    int d_option_measurement_time = 1;
    int d_option_height = 2;
    int d_option_weight = 3;

    String OPTION_CREATE_TALBE = "create table if not exists option ( keep_screen integer default 1," +
            " measurement_time integer default 0, height float default 170, weight float default 60"+");";

    String OPTION = "option";

    String f_option_keep_screen = "keep_screen";
    String f_option_measurement_time = "measurement_time";
    String f_option_height = "height";
    String f_option_weight = "weight";

    //Heart Rate Test
    int d_HEART_RATE_PK = 0;
    int d_HEART_RATE_DATE = 1;
    int d_HEART_RATE_TIME1 = 2;
    int d_HEART_RATE_TIME2 = 3;
    int d_HEART_RATE_HR = 4;
    int d_HEART_RATE_HR_ROW = 5;

    /**
     * Dates hold up to 10 characters and times up to 11. hr_row is a blob that History_HR_Adapter
     * reads back as a String.
     */
    String HEART_RATE_CREATE_TABLE = "create table if not exists heart_rate ( identity integer primary key autoincrement, date varchar(10) not null, " +
            "start_time varchar(11) not null, end_time varchar(11) not null, hr integer not null, hr_row blob not null);";

    String HEART_RATE = "heart_rate";

    String f_HEART_RATE_PK = "identity";
    String f_HEART_RATE_DATE = "date";
    String f_HEART_RATE_TIME1 = "start_time";
    String f_HEART_RATE_TIME2 = "end_time";
    String f_HEART_RATE_HR = "hr";
    String f_HEART_RATE_HR_ROW = "hr_row";

    int d_RESPIRATION_PK = 0;
    int d_RESPIRATION_DATE = 1;
    int d_RESPIRATION_TIME1 = 2;
    int d_RESPIRATION_TIME2 = 3;
    int d_RESPIRATION_SPEED = 4;
    int d_RESPIRATION_ROW = 5;

    /**
     * Laid out like heart_rate, with bpm in place of hr; the blob column keeps the name hr_row.
     */
    String RESPIRATION_CREATE_TABLE = "create table if not exists respiration_speed ( identity integer primary key autoincrement, date varchar(10) not null, " +
            "start_time varchar(11) not null, end_time varchar(11) not null, bpm integer not null, hr_row blob not null);";
    String RESPIRATION_SPEED = "respiration_speed";

    String f_RESPIRATION_PK = "identity";
    String f_RESPIRATION_DATE = "date";
    String f_RESPIRATION_TIME1 = "start_time";
    String f_RESPIRATION_TIME2 = "end_time";
    String f_RESPIRATION_SPEED = "bpm";
    String f_RESPIRATION_ROW = "hr_row";


    int d_STRESS_PK = 0;
    int d_STRESS_DATE = 1;
    int d_STRESS_TIME = 2;
    int d_STRESS_STRESS = 3;

    /**
     * Has no end time and stores a float value, so its positions stop at 3.
     */
    String STRESS_CREATE_TABLE = "create table if not exists stress ( identity integer primary key autoincrement, date varchar(10) not null, " +
            "start_time varchar(11) not null, stress_value float not null);";
    String STRESS = "stress";

    String f_STRESS_PK = "identity";
    String f_STRESS_DATE = "date";
    String f_STRESS_TIME = "start_time";
    String f_STRESS_STRESS = "stress_value";

}
