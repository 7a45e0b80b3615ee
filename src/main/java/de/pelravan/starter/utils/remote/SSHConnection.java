/*
 * Holds one SSH session to a relay described by an encrypted token and forwards local ports to the
 * same port numbers on the relay's loopback address for HTTP, SSH, BMX and, when configured,
 * HTTPS. The constructor decrypts and checks the token; connect lazily builds the JSch instance
 * with the token's key pair, then opens the session and forwardings if none is live. A shared flag
 * lets one caller connect at a time, and reConnect builds on connect. destroy tears everything
 * down and clears the parameters, so the object cannot connect afterwards.
 */
package de.pelravan.starter.utils.remote;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import de.pelravan.starter.BtStarter;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

public class SSHConnection {

    /**
     * Read only by the JSch logger's isEnabled.
     */
    private static final boolean debug = false;

    private ConnectionParameter params;
    private int                 boundPortHTTP   = 443;
    private int                 boundPortHTTPS;
    private int                 boundPortSSH;
    private int                 boundPortBMX;
    private Session             session;

    /**
     * Used both as the key passphrase in addIdentity and as the answer to JSch's password and
     * passphrase prompts.
     */
    private final byte[]             pp              = "SSH_PASSPHRASE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    private JSch jsch;
    /**
     * True while a connect call is opening a session; read and set only inside blocks synchronized
     * on itself.
     */
    private final AtomicBoolean conSemaphore = new AtomicBoolean(false);

    public SSHConnection(String token) throws IllegalArgumentException {
        final ConnectionParameter cp = ConnectionParameter.decryptToken(token);
        if (cp == null) {
            throw new IllegalArgumentException(BtStarter.getString("virtep.invalidtoken"));
        }

        // The expiry is compared with currentTimeMillis, so it is an epoch time in milliseconds.
        if (cp.getExpiryDate() < System.currentTimeMillis()) {
            throw new IllegalArgumentException(BtStarter.getString("virtep.tokenexpired"));
        }
        params = cp;
    }

    public boolean connect() {
        boolean acquired = false;
        try {
            if (jsch == null) {
                System.out.println("+++++++ JSCH VERSION : 0.1.54 +++++++");

                // Messages are discarded even when enabled; isEnabled just reports the debug
                // constant.
                JSch.setLogger(new Logger() {
                    public void log(int i, String s) {
                    }

                    public boolean isEnabled(int i) {
                        return debug;
                    }
                });

                jsch = new JSch();
                // The relay's host key is kept when first met; a changed one is refused (promptYesNo).
                jsch.setKnownHosts("~/.ssh/known_hosts");

                // The token carries the keys as hex strings; the user name also names the
                // identity.
                final byte[] privateKey = ConnectionParameter.fromHexString(params.getSshKeyPrivate());
                final byte[] publicKey = ConnectionParameter.fromHexString(params.getSshKeyPublic());
                jsch.addIdentity(params.getUser(), privateKey, publicKey, pp);
            }

            // With a live session nothing changes and the call returns true.
            if(session == null || !session.isConnected()) {
                synchronized (conSemaphore) {
                    // A second caller gets false at once instead of waiting; acquired marks that
                    // this call owns the flag, so the finally block clears only a flag it set.
                    if(conSemaphore.get()) {
                        return false;
                    }
                    conSemaphore.set(true);
                    acquired = true;
                }

                final Session sess;
                Session tmpSess = jsch.getSession(params.getUser(), params.getUrl(), params.getPort());

                tmpSess.setTimeout(30000);
                tmpSess.setUserInfo(createUserInfo());
                tmpSess.connect();

                final int lPortHTTP;
                final int lPortSSH;
                final int lPortBMX;
                try {
                    lPortHTTP = tmpSess.setPortForwardingL(params.getPortHTTP(), "127.0.0.1", params.getPortHTTP());
                    lPortSSH = tmpSess.setPortForwardingL(params.getPortSSH(), "127.0.0.1", params.getPortSSH());
                    lPortBMX = tmpSess.setPortForwardingL(params.getPortBMX(), "127.0.0.1", params.getPortBMX());
                } catch (JSchException e) {
                    // Closing the half-configured session drops any forwardings already made; the
                    // fields keep their old values and the rethrown exception makes connect return
                    // false.
                    tmpSess.disconnect();
                    throw e;
                }
                // The session and bound ports are stored only once all three mandatory forwardings
                // succeeded.
                sess = tmpSess;
                session = sess;
                boundPortHTTP  = lPortHTTP;
                boundPortSSH   = lPortSSH;
                boundPortBMX   = lPortBMX;

                System.out.println("Bound HTTP port: " + lPortHTTP);
                System.out.println("Bound SSH port: " + lPortSSH);
                System.out.println("Bound BMX port: " + lPortBMX);

                // -1 means no HTTPS port; a failure here returns false while the new session stays
                // stored and connected.
                if(params.getPortHTTPS() != -1) {
                    boundPortHTTPS = sess.setPortForwardingL(params.getPortHTTPS(), "127.0.0.1", params.getPortHTTPS());
                    System.out.println("Bound HTTPS port: " + boundPortHTTPS);
                }
            }
        } catch (JSchException e) {
            e.printStackTrace();
            return false;
        } finally {
            synchronized (conSemaphore) {
                if (acquired) {
                    conSemaphore.set(false);
                }
            }
        }
        return true;
    }

    public void destroy() {
        if(session != null) {
            try {
                // Each removal has its own try, so one failing port does not stop the others or
                // the disconnect.
                session.delPortForwardingL(boundPortHTTP);
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                session.delPortForwardingL(boundPortHTTPS);
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                session.delPortForwardingL(boundPortSSH);
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                session.delPortForwardingL(boundPortBMX);
            }catch (Exception e) {
                e.printStackTrace();
            }
            session.disconnect();
            session = null;
        }
        // With params cleared, getExpiryDate returns -1 and a later connect fails on the null
        // parameters.
        jsch = null;
        params = null;
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    public int getBoundPortBMX() {
        return boundPortBMX;
    }

    public int getBoundPortSSH() {
        return boundPortSSH;
    }

    public int getBoundPortHTTP() {
        return boundPortHTTP;
    }

    public int getBoundPortHTTPS() {
        return boundPortHTTPS;
    }

    public long getExpiryDate() {
        if (params == null) {
            return -1;
        }
        return params.getExpiryDate();
    }

    private UserInfo createUserInfo() {
        return new UserInfo () {

            @Override
            public void showMessage(String message) {
            }

            @Override
            public boolean promptYesNo(String s) {
                // Every prompt is accepted except a changed host key, so an unknown relay key is
                // taken and a mismatching one ends the connect.
                return !s.contains("REMOTE HOST IDENTIFICATION HAS CHANGED");
            }

            @Override
            public boolean promptPassword(String s) {
                // Password and passphrase requests are always answered, with the pp bytes from the
                // getters below.
                return true;
            }

            @Override
            public boolean promptPassphrase(String s) {
                return true;
            }

            @Override
            public String getPassword() {
                return new String(pp, StandardCharsets.UTF_8);
            }

            @Override
            public String getPassphrase() {
                return new String(pp, StandardCharsets.UTF_8);
            }
        };
    }

    public void reConnect() throws JSchException {
        // Without a session nothing happens; otherwise the dropped session makes connect open a
        // fresh one, and a false result, including one from a concurrent connect holding the flag,
        // becomes a JSchException.
        if(session != null) {
            session.disconnect();
            if (!connect()) {
                throw new JSchException("reconnect failed");
            }
        }
    }
}
