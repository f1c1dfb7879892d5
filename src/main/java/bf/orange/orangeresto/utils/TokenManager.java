package bf.orange.orangeresto.utils;

import android.content.SharedPreferences;

import bf.orange.orangeresto.entities.AccessToken;

/**
 * Single shared store for the access token, kept in SharedPreferences.
 */
public class TokenManager {

    private static TokenManager INSTANCE=null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private TokenManager(final SharedPreferences prefs) {
        this.prefs = prefs;
        editor=prefs.edit();
    }

    public static synchronized TokenManager getInstance(final SharedPreferences preferences) {
        if(INSTANCE==null){
            INSTANCE=new TokenManager(preferences);
        }
        return INSTANCE;
    }

    public void saveToken(AccessToken token){
        editor.putString("ACCESS_TOKEN",token.getAccessToken()).commit();
        editor.putString("REFRESH_TOKEN",token.getRefreshToken()).commit();
    }

    public void deleteToken(){
        editor.remove("ACCESS_TOKEN").commit();
        editor.remove("REFRESH_TOKEN").commit();
    }

    /**
     * Never returns null: without a stored token, getAccessToken() of the answer is null.
     */
    public AccessToken getToken(){
        AccessToken token = new AccessToken();
        token.setAccessToken(prefs.getString("ACCESS_TOKEN", null));
        token.setRefreshToken(prefs.getString("REFRESH_TOKEN", null));
        return token;
    }
}
