/*
 * Plain holder for a base URL, an ipstack URL and a list of admin ids, each with a getter and
 * setter and no other logic.
 */
package app.chat.s2s;

import java.util.List;


public class TempClass {

    private String base_url;
    private String ipstack_url;

    private List<String> admin_ids;

    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public String getIpstack_url() {
        return ipstack_url;
    }

    public void setIpstack_url(String ipstack_url) {
        this.ipstack_url = ipstack_url;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by this object.
     */
    public List<String> getAdmin_ids() {
        return admin_ids;
    }

    public void setAdmin_ids(List<String> admin_ids) {
        this.admin_ids = admin_ids;
    }
}
