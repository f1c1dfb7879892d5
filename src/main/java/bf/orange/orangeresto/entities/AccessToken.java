package bf.orange.orangeresto.entities;

/**
 * Token answered by a successful confirm. Field names are the JSON keys.
 */
public class AccessToken {

    String token_type;

    int expires_in;

    String access_token;

    String refresh_token;

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }
}
