package app.chat.s2s.dataModel;

import app.chat.s2s.SharedPreference;

/**
 * The signed-in user's profile, persisted as Gson JSON under "userProfile". id is the server's
 * user_id, uid the Firebase uid, and email holds a phone user's number (sent as mobile_no).
 */
public class FacebookLoginResult {

    private static FacebookLoginResult instance;

    private String id;
    private String uid;
    private String name;
    private String gender;
    private String email;
    private String date_of_birth;
    private String country;
    private String location;
    private String address;
    private boolean hasProfilePic;
    // Public so that Kotlin's fb.hasVerifiedProfilePic reaches it: Kotlin names the
    // isHasVerifiedProfilePic() getter's property isHasVerifiedProfilePic.
    public boolean hasVerifiedProfilePic;

    public FacebookLoginResult() {
    }

    /**
     * date_of_birth and uid are set by the caller right after (a phone sign-in passes "" and a
     * PHONE-USER marker for them).
     */
    public FacebookLoginResult(String id, String gender, String email, String name, String date_of_birth, String uid, String country) {
        this.id = id;
        this.gender = gender;
        this.email = email;
        this.name = name;
        this.date_of_birth = date_of_birth;
        this.uid = uid;
        this.country = country;
    }

    /**
     * Restores the stored profile on first use, or makes an empty one, so it never returns null.
     */
    public static FacebookLoginResult getInstance() {
        if (instance == null) {
            instance = SharedPreference.userProfile();
            if (instance == null) {
                instance = new FacebookLoginResult();
            }
        }
        return instance;
    }

    public static void setInstance(FacebookLoginResult instance) {
        FacebookLoginResult.instance = instance;
        SharedPreference.userProfile(instance);
    }

    public void saveData() {
        SharedPreference.userProfile(getInstance());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isHasProfilePic() {
        return hasProfilePic;
    }

    public void setHasProfilePic(boolean hasProfilePic) {
        this.hasProfilePic = hasProfilePic;
    }

    public boolean isHasVerifiedProfilePic() {
        return hasVerifiedProfilePic;
    }

    public void setHasVerifiedProfilePic(boolean hasVerifiedProfilePic) {
        this.hasVerifiedProfilePic = hasVerifiedProfilePic;
    }
}
