/*
 * Holds three integer version codes: current, optional-update and mandatory-update. They default
 * to 3, 3 and 1; the empty constructor keeps these defaults and the three-argument constructor
 * replaces them.
 */
package app.chat.s2s.dataModel;

public class AppVersion {

    int currentVersionCode = 3;
    int optionalUpdateVersionCode = 3;
    int mandatoryUpdateVersionCode = 1;

    /**
     * Leaves every field at its default, so a code that is never set afterwards reads as 3, 3 or
     * 1.
     */
    public AppVersion() {
    }

    public AppVersion(int currentVersionCode, int optionalUpdateVersionCode, int mandatoryUpdateVersionCode) {
        this.currentVersionCode = currentVersionCode;
        this.optionalUpdateVersionCode = optionalUpdateVersionCode;
        this.mandatoryUpdateVersionCode = mandatoryUpdateVersionCode;
    }

    public int getCurrentVersionCode() {
        return currentVersionCode;
    }

    public void setCurrentVersionCode(int currentVersionCode) {
        this.currentVersionCode = currentVersionCode;
    }

    public int getOptionalUpdateVersionCode() {
        return optionalUpdateVersionCode;
    }

    public void setOptionalUpdateVersionCode(int optionalUpdateVersionCode) {
        this.optionalUpdateVersionCode = optionalUpdateVersionCode;
    }

    public int getMandatoryUpdateVersionCode() {
        return mandatoryUpdateVersionCode;
    }

    public void setMandatoryUpdateVersionCode(int mandatoryUpdateVersionCode) {
        this.mandatoryUpdateVersionCode = mandatoryUpdateVersionCode;
    }
}
