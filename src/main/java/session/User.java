/*
 * Holds the fields of one logged-in user as plain strings, which UserSession writes to and reads
 * from preferences. Every field starts as "", so a fresh User stands for no login. The getters
 * return null only after a setter was given null.
 */
package session;

/**
 * 登录用户信息, 未登录时所有字段为""
 */
public class User {
    /**
     * All fields are Strings, viewCount included, matching how UserSession stores each one with
     * putString.
     */
    private String id = "";
    private String memberId = "";
    private String account = "";
    private String password = "";
    private String viewCount = "";
    private String linkManPhone = "";
    private String classId = "";
    private String classCode = "";
    private String className = "";

    public String getId() {
        return id;
    }

    /**
     * Setters take any value, null included, and make no trimming or checks.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getLinkManPhone() {
        return linkManPhone;
    }

    public void setLinkManPhone(String linkManPhone) {
        this.linkManPhone = linkManPhone;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
