/*
 * Persists one integer "back strategy" in the private SharedPreferences file back_manager under
 * key_back. Callers store either a raw int or a BackStrategy constant, whose getType values are 0,
 * 1 and 2. getBackStrategy reads it back and yields 0 (BACKNORMAL) when nothing has been stored.
 */
package com.syrevex.lb.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class BackManager {
    private static BackManager mManager = null;

    public static BackManager getInstance() {
        if (mManager == null) {
            synchronized (BackManager.class) {
                mManager = new BackManager();
            }
        }
        return mManager;
    }

    private BackManager() {
    }


    private final String SP_NAME = "back_manager";
    private final String KEY_NAME = "key_back";


    public enum BackStrategy {

        BACKNORMAL {
            public int getType() {
                return 0;
            }
        }, BACKREFRESH {
            public int getType() {
                // Derived from BACKNORMAL: 0 + 1 = 1.
                return BACKNORMAL.getType() + 1;
            }
        }, UPDATEPAGE {
            public int getType() {
                // 0 + 2 = 2, so the three constants map to 0, 1 and 2.
                return BACKNORMAL.getType() + 2;
            }

        };

        public abstract int getType();

    }

    /**
     * The int is written as given without range checks, so a value outside 0–2 is stored and later
     * returned unchanged by getBackStrategy.
     */
    public void setBackStrategy(Context context, int type) {
        SharedPreferences setting = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(KEY_NAME, type);
        // commit writes synchronously, so a following getBackStrategy sees the new value.
        editor.commit();
    }

    public void setBackStrategy(Context context, BackStrategy backStrategy) {
        SharedPreferences setting = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(KEY_NAME, backStrategy.getType());
        editor.commit();
    }

    public int getBackStrategy(Context context) {
        SharedPreferences setting = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // Falls back to BACKNORMAL's 0 when the key is absent.
        return setting.getInt(KEY_NAME, BackStrategy.BACKNORMAL.getType());
    }


}
