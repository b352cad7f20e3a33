/*
 * Builds OkHttp clients for a THETA camera and answers its Digest challenges. One shared instance
 * holds the address, user and password given to setThetaData. provideClient reads user and
 * password when it is called, so setThetaData must come first. provideHeader posts a
 * camera.getOptions command through such a client, lets DigestAuthenticator answer any 401, and
 * returns the Authorization header of the request that finally went out.
 */
package com.jalnevo.retrofit;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

/**
 * 连接 theta 相机用的网络工具。相机在客户端模式（连手机热点）下要求 Digest 认证，
 * 用户名为 "THETA" + 序列号，密码为序列号数字；直连相机热点时不需要认证。
 */
public class ThetaNet {
    /**
     * Matches each key=value pair of a challenge, the value either quoted (group 2) or bare up to
     * a comma or space (group 3); e.g. realm="cam", qop=auth gives realm→cam and qop→auth.
     */
    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");
    private static ThetaNet sInstance;

    private String thetaIp;
    private String user;
    private String password;

    public static synchronized ThetaNet getInstance() {
        if (sInstance == null) {
            sInstance = new ThetaNet();
        }
        return sInstance;
    }

    /**
     * @param ip 相机地址，形如 "http://host/"
     */
    public void setThetaData(String ip, String user, String password) {
        this.thetaIp = ip;
        this.user = user;
        this.password = password;
    }

    /**
     * 遇到 401 时按相机给的 Digest 质询自动补上认证头再发一次。
     */
    public OkHttpClient provideClient() {
        // Each call builds a new client with a new authenticator, so the nonce count starts again
        // at 1 for every client.
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .authenticator(new DigestAuthenticator(user, password))
                .build();
    }

    /**
     * 向相机发一条命令，返回认证通过时所用的 Authorization 头，供 HttpConnector 的请求使用；
     * 相机不要求认证时返回 null。
     */
    public String provideHeader() throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                "{\"name\":\"camera.getOptions\",\"parameters\":{\"optionNames\":[\"remainingPictures\"]}}");
        Request request = new Request.Builder().url(thetaIp + "osc/commands/execute").post(body).build();
        Response response = provideClient().newCall(request).execute();
        response.close();
        // A 401 here means the authenticator gave up, either because there was no Digest challenge
        // or because the credentials it sent were refused.
        if (response.code() == 401) {
            throw new IOException("Digest authentication rejected by camera");
        }
        // response.request() is the last request sent, including one rebuilt by the authenticator;
        // when no challenge came it has no Authorization header and null is returned.
        return response.request().header("Authorization");
    }

    private static class DigestAuthenticator implements Authenticator {
        private final String user;
        private final String password;
        private final SecureRandom random = new SecureRandom();
        /**
         * Counts the answers given by this authenticator; it becomes the eight-digit hex nc field,
         * e.g. the first answer sends 00000001.
         */
        private int nonceCount;

        DigestAuthenticator(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        public Request authenticate(Route route, Response response) {
            String challenge = response.header("WWW-Authenticate");
            // 已经带过认证头仍被拒，说明用户名或密码不对，不再重试
            if (user == null || challenge == null || !challenge.startsWith("Digest")
                    || response.request().header("Authorization") != null) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            // Drops the leading Digest scheme word before reading the parameters; a key that
            // appears twice keeps its last value.
            Matcher m = PARAM.matcher(challenge.substring("Digest".length()));
            while (m.find()) {
                params.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            }
            String realm = params.get("realm");
            String nonce = params.get("nonce");
            String qop = params.get("qop");
            String opaque = params.get("opaque");
            Request request = response.request();
            // The digest uri must match the request line the camera sees, so it is the encoded
            // path plus any encoded query, e.g. /osc/commands/execute.
            String uri = request.url().encodedPath()
                    + (request.url().encodedQuery() != null ? "?" + request.url().encodedQuery() : "");

            // HA1 hashes user:realm:password and HA2 hashes method:uri; the response field
            // combines both with the nonce.
            String ha1 = md5(user + ":" + realm + ":" + password);
            String ha2 = md5(request.method() + ":" + uri);
            StringBuilder header = new StringBuilder("Digest username=\"").append(user)
                    .append("\", realm=\"").append(realm)
                    .append("\", nonce=\"").append(nonce)
                    .append("\", uri=\"").append(uri).append("\"");
            // When the challenge names any qop, the answer declares qop=auth and mixes nc and a
            // random 64-bit hex cnonce into the hash; otherwise the form MD5(HA1:nonce:HA2) is
            // used.
            if (qop != null) {
                String nc = String.format("%08x", ++nonceCount);
                String cnonce = new BigInteger(64, random).toString(16);
                header.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce)
                        .append("\", response=\"").append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2));
            } else {
                header.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2));
            }
            header.append("\", algorithm=MD5");
            if (opaque != null) {
                header.append(", opaque=\"").append(opaque).append("\"");
            }
            return request.newBuilder().header("Authorization", header.toString()).build();
        }

        private static String md5(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // %02x turns each byte, negative ones included, into two lowercase hex digits,
                    // e.g. 0x0a becomes 0a, so the digest is 32 characters.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
