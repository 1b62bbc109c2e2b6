package app.chat.s2s.dataModel;

import android.support.annotation.NonNull;

/**
 * One user of get_users.jsp's LIST (or of the database's users), as Gson reads it.
 */
public class UpdateMe implements Comparable<UpdateMe> {

    private String user_id;
    private String name;
    private String gender;
    private String dob;
    private String country;
    // Last activity in ms, as text
    private String last_time;
    // Text of a JSON array of picture URLs, "" when none
    private String profile_pic;
    // "1" when verified
    private String is_verified;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getCountry() {
        return country;
    }

    public String getLast_time() {
        return last_time;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getIs_verified() {
        return is_verified;
    }

    /**
     * Most recently active first; a missing or non-numeric last_time counts as 0 and sorts last.
     */
    @Override
    public int compareTo(@NonNull UpdateMe objectToCompare) {
        return Long.compare(toMillis(objectToCompare.last_time), toMillis(this.last_time));
    }

    private static long toMillis(String time) {
        try {
            return Long.parseLong(time.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
