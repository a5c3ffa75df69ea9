/*
 * Keeps two values in the private SharedPreferences file sp_adv: the latest guidance version as an
 * int and an ADV info JSON string. Setters commit synchronously. hasHasNewADV reads the same
 * stored JSON and parses it with GsonUtils into an ADVResponse.
 */
package com.syrevex.lb.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syrevex.lb.response.ADVResponse;
import com.syrevex.lb.utils.GsonUtils;

public class UserManager {

    private static final UserManager ourInstance = new UserManager();

    public static UserManager getInstance() {
        return ourInstance;
    }

    private final String SP_NAME = "sp_adv";
    private final String KEY_NAME = "key_adv";

    private final String KEY_NAME_GUIDANCE = "key_guidance";

    public int getLatestGuidanceVersion(Context context) {
        SharedPreferences setting = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // Yields 0 when no guidance version has been stored.
        return setting.getInt(KEY_NAME_GUIDANCE, 0);
    }

    public void setLatestGuidanceVersion(Context context, int versionCode) {
        SharedPreferences setting = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(KEY_NAME_GUIDANCE, versionCode);
        editor.commit();
    }

    private boolean hasNewADV = false;

    private UserManager() {

    }

    public void setAdvInfo(Context context, String advInfo) {
        // Null or empty input returns early, so this method cannot clear a previously stored
        // value.
        if (TextUtils.isEmpty(advInfo)) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(KEY_NAME, advInfo);
        editor.commit();
    }

    public String getAdvInfo(Context context) {
        try {

            SharedPreferences setting = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);

            // Yields an empty string when nothing is stored; the "0" below is returned only when
            // reading the preferences throws.
            return setting.getString(KEY_NAME, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0";

    }

    public boolean hasHasNewADV(Context context, String version) {
        // newADV becomes true only when no JSON is stored; when JSON is present, the branch below
        // leaves it false whatever the version comparison yields.
        boolean newADV = false;
        SharedPreferences setting = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        String advJson = setting.getString(KEY_NAME, "");
        if (TextUtils.isEmpty(advJson)) {
            newADV = true;
        } else {
            // Parses the stored JSON; a null result skips the version comparison.
            ADVResponse advResponse = GsonUtils.jsonToObject(advJson, ADVResponse.class);
            if (advResponse != null) {
                // 表示没有更新
                if (TextUtils.equals(version, advResponse.getVersion())) {
                }
            }
        }
        return newADV;
    }


}
