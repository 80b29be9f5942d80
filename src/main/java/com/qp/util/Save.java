/*
 * Keeps a file-backed store of user accounts keyed by id, held in one process-wide instance that
 * initialize must create before getSave is used. initialize makes sure the directory and file
 * exist and loads the file through PullParseDoubleTree into uaMap. Each mutator changes uaMap, may
 * broadcast the affected account or id through BroadCastUtil, and calls save, which serializes the
 * whole map and overwrites the file. The login flag marks the current user: insert_user and
 * update_login clear it on every account first, and the no-argument select methods return the
 * first logged-in account in map order.
 */
package com.qp.util;

import android.content.Context;
import android.content.Intent;

import com.qp.entity.UserAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Save {
    /**
     * Also serves as the lock object for the one-time creation in initialize.
     */
    private static final String TAG = Save.class.getName();
    private PullParseDoubleTree parseDoubleTree;
    /**
     * When set, save writes through openFileOutput into app-private storage instead of file_path.
     */
    private Context context;
    private Map<String, UserAccount> uaMap;
    private String file_path;
    private String file_name;
    private static Save save;
    public static final String USER = "USER";
    public static final String HEAD = "HEAD";
    public static final String TOKEN = "TOKEN";
    public static final String PASS = "PASS";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String IS_LOGIN = "IS_LOGIN";

    public Map<String, UserAccount> getUaMap() {
        return uaMap;
    }

    /**
     * @throws RuntimeException 没有实例化
     */
    public static Save getSave() {
        // Also throws after a failed initialize, because a failed load leaves save null.
        if (save == null) {
            throw new RuntimeException("你需要在 Application中调用 initialize方法");
        }
        return save;
    }

    public static Save initialize(String file_path, String file_name) {
        // Checked twice so that only the first caller holding the lock builds the instance; later
        // calls return it and ignore their arguments.
        if (save == null) {
            synchronized (TAG) {
                if (save == null) {
                    save = new Save();
                    save.file_path = file_path;
                    save.file_name = file_name;
                    FileInputStream fis = null;
                    try {
                        File file = new File(file_path);
                        File f = new File(file_path + "/" + file_name);
                        // An empty file is created when missing so that the FileInputStream below
                        // can open it.
                        if (!file.exists()) {
                            file.mkdirs();
                            f.createNewFile();
                        } else if (!f.exists()) {
                            f.createNewFile();
                        }
                        save.parseDoubleTree = new PullParseDoubleTree();
                        fis = new FileInputStream(file_path + "/" + file_name);
                        save.uaMap = save.parseDoubleTree.parse(fis);
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (fis != null)
                                fis.close();
                        } catch (Exception e1) {
                        }
                        // Any failure while creating or parsing discards the half-built instance,
                        // so this call returns null and getSave keeps throwing until a later
                        // initialize succeeds.
                        save = null;
                    }
                    // A null result from parse is replaced by an empty TreeMap, so the other
                    // methods can use uaMap without null checks.
                    if (save != null && save.uaMap == null) {
                        save.uaMap = new TreeMap<String, UserAccount>();
                    }
                }
            }
        }
        return save;
    }

    /**
     * 插入新用户
     */
    public void insert_user(UserAccount uaAccount) {
        if (uaAccount == null) {
            return;
        }
        // Logs out every stored account, which itself writes the file, so no earlier account stays
        // logged in next to the new one; an account with the same id is replaced.
        set_loginout();
        uaMap.put(uaAccount.getId(), uaAccount);
        Intent intent = new Intent("qpp.sdk.save.change");
        intent.putExtra(UserAccount.TAG, uaAccount);
        BroadCastUtil.send_broadcast(intent);
        save();
    }

    // 删除某个用户
    public void delete_user(String id) {
        if (id == null) {
            return;
        }
        // Nothing is written or broadcast for an unknown id.
        if (uaMap.containsKey(id)) {
            uaMap.remove(id);
            save();
            Intent intent = new Intent("qpp.sdk.save.change");
            intent.putExtra(UserAccount.DELETE, id);
            BroadCastUtil.send_broadcast(intent);
        }
    }
    
    // 删除某个用户
    public void delete_user(UserAccount userAccount) {
        if (userAccount == null) {
            return;
        }
        delete_user(userAccount.getId());
    }

    // 更新头像
    public void update_head(String id, String urlString) {
        if (id == null || urlString == null) {
            return;
        }
        if (uaMap.containsKey(id)) {
            UserAccount uaAccount = uaMap.get(id);
            uaAccount.setUrl(urlString);
            Intent intent = new Intent("qpp.app.save.change");
            intent.putExtra(UserAccount.TAG, uaAccount);
            BroadCastUtil.send_broadcast(intent);
        }
        // The file is rewritten even when the id is unknown.
        save();
    }

    // 登出所有用户
    public void set_loginout() {
        Set<String> set = uaMap.keySet();
        if (set == null) {
            return;
        }
        Iterator<String> its = set.iterator();
        while (its.hasNext()) {
            // Assumes every key maps to a non-null account.
            uaMap.get(its.next()).setIs_login(false);
        }
        save();
    }

    // 更新最后一个登陆成功的用户
    public void update_login(String id, boolean is_login) {
        if (id == null) {
            return;
        }
        // Clearing every flag first leaves at most the given account logged in; with is_login
        // false or an unknown id, no account is logged in afterwards.
        set_loginout();
        //登陆的时候也需要发出登陆消息
        if (uaMap.containsKey(id)) {
            UserAccount uaAccount = uaMap.get(id);
            uaAccount.setIs_login(is_login);
            Intent intent = new Intent("qpp.sdk.save.change");
            intent.putExtra(UserAccount.TAG, uaAccount);
            BroadCastUtil.send_broadcast(intent);
        }
        save();
    }

    public void update_token(String id, String token) {
        if (id == null || token == null) {
            return;
        }
        if (uaMap.containsKey(id)) {
            UserAccount uaAccount = uaMap.get(id);
            uaAccount.setToken(token);
            Intent intent = new Intent("qpp.sdk.save.change");
            intent.putExtra(UserAccount.TAG, uaAccount);
            BroadCastUtil.send_broadcast(intent);
        }
        save();
    }

    public void update_pass(String id, String pass) {
        if (id == null || pass == null) {
            return;
        }
        if (uaMap.containsKey(id)) {
            UserAccount uaAccount = uaMap.get(id);
            uaAccount.setPass(pass);
            Intent intent = new Intent("qpp.sdk.save.change");
            intent.putExtra(UserAccount.TAG, uaAccount);
            BroadCastUtil.send_broadcast(intent);
        }
        save();
    }

    public void update_name(String id, String name) {
        if (id == null || name == null) {
            return;
        }
        if (uaMap.containsKey(id)) {
            UserAccount uaAccount = uaMap.get(id);
            uaAccount.setName(name);
            Intent intent = new Intent("qpp.sdk.save.change");
            intent.putExtra(UserAccount.TAG, uaAccount);
            BroadCastUtil.send_broadcast(intent);
        }
        save();
    }

    /**
     * Returns the id of the first logged-in account in uaMap's iteration order, or an empty string
     * when none is logged in.
     */
    public String select_id() {
        Set<Map.Entry<String, UserAccount>> entries = uaMap.entrySet();
        for (Map.Entry<String, UserAccount> entry : entries) {
            if (entry.getValue().isIs_login()) {
                return entry.getKey();
            }
        }
        return "";
    }

    // 查询
    public UserAccount select(String id) {
        if (id != null && uaMap.containsKey(id)) {
            return uaMap.get(id);
        } else {
            return null;
        }
    }
    
    /**
     * Same search as select_id, but returns the account itself or null.
     */
    public UserAccount select() {
        Set<Map.Entry<String, UserAccount>> entries = uaMap.entrySet();
        for (Map.Entry<String, UserAccount> entry : entries) {
            if(entry.getValue().isIs_login()){
                return entry.getValue();
            }
        }
        return null;
    }
    

    /**
     * Each select_* accessor returns an empty string when no account matches, but otherwise passes
     * through the stored value, which may itself be null.
     */
    public String select_token(String id) {
        UserAccount userAccount= select(id);
        if(userAccount==null){
            return "";
        }else {
            return userAccount.getToken();
        }
    }
    public String select_token() {
        UserAccount userAccount= select();
        if(userAccount==null){
            return "";
        }else {
            return userAccount.getToken();
        }
    }

    public String select_head(String id) {
        UserAccount userAccount= select(id);
        if(userAccount==null){
            return "";
        }else {
            return userAccount.getUrl();
        }
    }
    public String select_head() {
        UserAccount userAccount= select();
        if(userAccount==null){
            return "";
        }else {
            return userAccount.getUrl();
        }
    }

    public String select_name(String id) {
        UserAccount userAccount= select(id);
        if(userAccount==null){
            return "";
        }else {
            return userAccount.getName();
        }
    }
    public String select_name() {
        UserAccount userAccount= select();
        if(userAccount==null){
            return "";
        }else {
            return userAccount.getName();
        }
    }

    public String select_pass(String id) {
        UserAccount userAccount= select(id);
        if(userAccount==null){
            return "";
        }else {
            return userAccount.getPass();
        }
    }
    public String select_pass() {
        UserAccount userAccount= select();
        if(userAccount==null){
            return "";
        }else {
            return userAccount.getPass();
        }
    }

    /**
     * Serializes the full map on every call, so each write replaces the file with the current
     * state, encoded as UTF-8.
     */
    private void save() {
        FileOutputStream fos = null;
        try {
            String xml = parseDoubleTree.serialize(uaMap);
            if (context != null) {
                // MODE_PRIVATE truncates any existing file, and the FileOutputStream constructor
                // below also overwrites rather than appends.
                fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
            } else {
                fos = new FileOutputStream(file_path + "/" + file_name);
            }
            fos.write(xml.getBytes("UTF-8"));
            fos.flush();
        } catch (Exception e) {
            // Write failures are only printed, so callers get no signal and the in-memory map
            // stays ahead of the file.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
            }
        }
    }
}
