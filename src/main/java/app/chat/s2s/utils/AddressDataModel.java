package app.chat.s2s.utils;

/**
 * City, state and country of an address lookup (AllFunctions.getLocationInfo).
 */
public class AddressDataModel {

    private String city;
    private String state;
    private String country;

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
