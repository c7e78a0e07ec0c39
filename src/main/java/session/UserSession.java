/*
 * Keeps the logged-in user in a private preferences file named "USERSESSION", with one string key
 * per User field. getUser builds a fresh User from those keys on each call. setUser replaces the
 * whole file, so the stored state is either all of one user or nothing.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录用户, 保存在SharedPreferences中, 所有实例共享, 重启后仍在
 */
public class UserSession {
    private SharedPreferences sp;

    public UserSession(Context context) {
        sp = context.getSharedPreferences("USERSESSION", Context.MODE_PRIVATE);
    }

    //取当前用户, 未登录时返回空User
    public User getUser() {
        User user = new User();
        user.setId(sp.getString("id", ""));
        user.setMemberId(sp.getString("memberId", ""));
        user.setAccount(sp.getString("account", ""));
        user.setPassword(sp.getString("password", ""));
        user.setViewCount(sp.getString("viewCount", ""));
        user.setLinkManPhone(sp.getString("linkManPhone", ""));
        user.setClassId(sp.getString("classId", ""));
        user.setClassCode(sp.getString("classCode", ""));
        user.setClassName(sp.getString("className", ""));
        return user;
    }

    //保存用户, 空User(或null)即注销
    public void setUser(User user) {
        // clear() drops every key in the file first, so no field of an earlier user survives. With
        // a null user, only the clear is committed.
        SharedPreferences.Editor editor = sp.edit().clear();
        if (user != null) {
            editor.putString("id", user.getId());
            editor.putString("memberId", user.getMemberId());
            editor.putString("account", user.getAccount());
            editor.putString("password", user.getPassword());
            editor.putString("viewCount", user.getViewCount());
            editor.putString("linkManPhone", user.getLinkManPhone());
            editor.putString("classId", user.getClassId());
            editor.putString("classCode", user.getClassCode());
            editor.putString("className", user.getClassName());
        }
        // commit writes synchronously and returns only after the file is saved.
        editor.commit();
    }
}
