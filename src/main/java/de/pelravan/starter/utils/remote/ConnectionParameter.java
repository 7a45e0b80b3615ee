package de.pelravan.starter.utils.remote;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.pelravan.globals.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * What an access token for a virtual device names: the relay to connect to by SSH and the ports
 * of the device behind it to forward.
 * <p>
 * A token is the Base64 of a UTF-8 JSON object with the keys {@code expiry} (milliseconds since
 * 1970), {@code user}, {@code host} and {@code port} (the relay's SSH server), {@code http},
 * {@code ssh}, {@code bmx} and, optionally, {@code https} (the device's ports), and
 * {@code privateKey} and {@code publicKey} (the user's key pair as hex of the key files; the
 * private key is protected by the passphrase SSHConnection passes).
 */
public class ConnectionParameter {

    private long expiryDate;
    private String sshKeyPrivate, sshKeyPublic, user, url;
    private int port, portHTTP, portSSH, portBMX, portHTTPS;

    /**
     * @return the token's parameters, null for a token that is not in this format
     */
    public static ConnectionParameter decryptToken(String token) {
        try {
            final JsonNode json = new ObjectMapper().readTree(Base64.getMimeDecoder().decode(token.trim().getBytes(StandardCharsets.US_ASCII)));
            final ConnectionParameter cp = new ConnectionParameter();
            cp.expiryDate = json.get("expiry").asLong();
            cp.user = json.get("user").asText();
            cp.url = json.get("host").asText();
            cp.port = json.get("port").asInt();
            cp.portHTTP = json.get("http").asInt();
            cp.portSSH = json.get("ssh").asInt();
            cp.portBMX = json.get("bmx").asInt();
            cp.portHTTPS = json.has("https") ? json.get("https").asInt() : -1;
            cp.sshKeyPrivate = json.get("privateKey").asText();
            cp.sshKeyPublic = json.get("publicKey").asText();
            return cp;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] fromHexString(String hex) {
        return HexUtils.hexToBytes(hex);
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public String getSshKeyPrivate() {
        return sshKeyPrivate;
    }

    public String getSshKeyPublic() {
        return sshKeyPublic;
    }

    public String getUser() {
        return user;
    }

    public String getUrl() {
        return url;
    }

    public int getPort() {
        return port;
    }

    public int getPortHTTP() {
        return portHTTP;
    }

    public int getPortSSH() {
        return portSSH;
    }

    public int getPortBMX() {
        return portBMX;
    }

    /** -1 when the device has no HTTPS port */
    public int getPortHTTPS() {
        return portHTTPS;
    }
}
