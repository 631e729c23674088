/*
 * Describes one registered account as a getter and setter bean that the registration and list code
 * read from and write to the "Users" node. UserRegistrar fills it field by field before saving it
 * and compares mobile, email and inviteCode against stored copies, ignoring case; UserListLoader
 * filters users on referredBy.
 */
package app.model;

public class User {
    /**
     * Set from IdUtil.generateId at registration; checkReferral uses it to fetch the inviter's
     * Score.
     */
    private long userID;
    /**
     * Every new registration sets this to 1.
     */
    private int isActive;
    private String name;
    private String mobile;
    private String email;
    /**
     * The code other users enter to be referred by this user; referredBy holds the code this user
     * entered.
     */
    private String inviteCode;
    /**
     * Holds whatever IdUtil.encryptPassword returned at registration.
     */
    private String password;
    private String referredBy;
    private String DOJ;
    /**
     * Filled with a random UUID string at registration.
     */
    private String IMEI;

    public String getDOJ() {
        return DOJ;
    }

    public String getEmail() {
        return email;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getIsActive() {
        return isActive;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public long getUserID() {
        return userID;
    }

    public void setDOJ(String DOJ) {
        this.DOJ = DOJ;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }
}
