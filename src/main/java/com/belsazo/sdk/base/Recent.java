/*
 * Keeps an ordered list of route IDs, most recent first, and stores it per user in
 * SharedPreferences. Each user has a file named "config_recent_" plus the user ID, holding one
 * "recent" string of IDs that each end in a comma. Construction loads user 0, and loadRecent
 * switches to another user by replacing the list contents. AddRecent and RemoveRecent change the
 * list in memory and then write it back at once through saveRecent. getInstance shares one object
 * built on the application context.
 */
package com.belsazo.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsazo.sdk.BelsazoApplication;

import java.util.ArrayList;
import java.util.List;

public class Recent {

    private static Recent instance;

    List<Integer> mArrayRecent;

    private Context mContext;

    /**
     * User whose file loadRecent last read; saveRecent writes to this same file.
     */
    private int id;

    public Recent(Context context) {
        mContext = context;
        mArrayRecent = new ArrayList<Integer>();
        id = 0;
        // The list must exist before this call, because setList(String) adds the parsed IDs into
        // it.
        loadRecent(id);
    }

    /**
     * 加载最近路线
     *
     * @param id
     *            当前登录的用户ID
     */
    public void loadRecent(int id) {
        if (mContext != null) {
            // The user ID changes only when a context exists, so without one, later saves still go
            // to the previous user's file.
            this.id = id;
            SharedPreferences sp = mContext.getSharedPreferences("config_recent_" + id, Context.MODE_PRIVATE);
            // A missing key yields "", which setList(String) turns into an empty list.
            String sValue = sp.getString("recent", "");
            setList(sValue);
        }
    }

    /**
     * 保存最近路线
     */
    public void saveRecent() {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("config_recent_" + this.id, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String sValue = formatStringFromArray();
            editor.putString("recent", sValue);
            // commit writes synchronously, so the data is on disk when this returns.
            editor.commit();
        }
    }

    /**
     * 清除数据
     */
    public void clear() {
        if (mArrayRecent != null) {
            mArrayRecent.clear();
        }
    }

    /**
     * 获取单实例
     */
    public static Recent getInstance() {
        if (instance == null) {
            instance = new Recent(BelsazoApplication.getContext());
        }
        return instance;
    }

    /**
     * 获取数据集合
     */
    public List<Integer> getList() {
        return mArrayRecent;
    }

    /**
     * 获取集合大小
     */
    public int getCount() {
        return mArrayRecent == null ? 0 : mArrayRecent.size();
    }

    /**
     * 设置最近路线数组
     *
     * @param array
     */
    public void setList(List<Integer> array) {
        if (mArrayRecent != null && mArrayRecent != array) {
            // This clears the old list object when a different list replaces it, so any caller
            // still holding the list from getList sees it emptied.
            mArrayRecent.clear();
        }
        mArrayRecent = array;
    }

    /**
     * 获取最近路线数量
     */
    public int getRecentCount() {
        return mArrayRecent == null ? 0 : mArrayRecent.size();
    }

    /**
     * 判断路线是否已经在数组中
     *
     * @param id
     *            路线的ID
     * @return 返回真说明已经在数组，否则不在数组中
     */

    public boolean isAddToRecent(int id) {
        if (mArrayRecent != null) {
            int iSize = mArrayRecent.size();
            for (int i = 0; i < iSize; i++) {
                // The stored Integer is unboxed here, so this compares numbers and not object
                // identity.
                if (mArrayRecent.get(i) == id) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 把路线添加到最近路线中
     *
     * @param id
     *            路线的ID
     */
    public void AddRecent(int id) {

        if (mArrayRecent != null) {
            // Each ID is kept only once: a repeated ID is removed first, which also saves, and is
            // then appended again.
            if (!isAddToRecent(id)) {
                mArrayRecent.add(id);
            } else {
                RemoveRecent(id);
                mArrayRecent.add(id);
            }

            // Example: adding 7 to [5,3] first gives [5,3,7], the shift makes it [5,5,3], and
            // setting index 0 gives [7,5,3]; adding 3 to [5,3,7] gives [5,7,3] after the remove
            // and append, then [3,5,7].
            int size = mArrayRecent.size();
            // 元素整体后移一位，把新路线放到最前面
            for (int i = size - 1; i > 0; i--) {
                mArrayRecent.set(i, mArrayRecent.get(i - 1));
            }
            mArrayRecent.set(0, id);
            saveRecent();
        }
    }

    /**
     * 从最近路线中删除路线
     *
     * @param id
     *            路线的ID
     */

    public void RemoveRecent(int id) {
        if (mArrayRecent != null) {
            if (isAddToRecent(id)) {
                int iSize = mArrayRecent.size();
                for (int i = 0; i < iSize; i++) {
                    if (mArrayRecent.get(i) == id) {
                        // The int argument makes this remove by index, not by value; only the
                        // first match is removed before saving.
                        mArrayRecent.remove(i);
                        saveRecent();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 将数组转成字符串，以逗号分隔
     */
    public String formatStringFromArray() {
        if (mArrayRecent == null) {
            return "";
        }
        String resultString = "";
        int iSize = mArrayRecent.size();
        for (int i = 0; i < iSize; i++) {
            // Every ID is followed by a comma, so [7,5,3] becomes "7,5,3,".
            resultString += mArrayRecent.get(i) + ",";
        }
        return resultString;
    }

    /**
     * 把字符串转成集合
     *
     * @param stringValue
     *            读取到的字符串
     */

    public void setList(String stringValue) {
        // The existing list is emptied in place, not replaced, so references taken from getList
        // see the new contents.
        if (mArrayRecent != null) {
            mArrayRecent.clear();
        }
        if (stringValue == null || stringValue.isEmpty()) {
            return;
        }
        // split drops trailing empty strings, so "7,5,3," yields three parts; empty parts in the
        // middle are skipped below.
        String[] array = stringValue.split(",");
        if (array == null || array.length == 0) {
            return;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && !array[i].isEmpty()) {
                // Integer.parseInt throws NumberFormatException for any part that is not a whole
                // number.
                mArrayRecent.add(Integer.parseInt(array[i]));
            }
        }
    }

}
