package com.quanelio.babyphotocontest.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quanelio.babyphotocontest.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server runs and answers from its seed over HTTP (the screens' tests use it in depth). */
public class StandInServerTest {
    @Before
    public void setUp() {
        StandIn.server();
    }

    @Test
    public void servesTheSeedWinnerAndKeepsALike() throws Exception {
        JSONObject winner = post("{\"action\":\"getLatestContestWinnerPicture\"}")
                .getJSONArray("Latest_Winner_Picture").getJSONObject(0);
        assertEquals("1", winner.getString("user_id"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/data/seed1.png")),
                get(winner.getString("picture_url").split("\\+")[2]));

        JSONObject liked = post("{\"action\":\"addUserPictureLike\",\"picture_id\":\"6\",\"user_id\":\"4\"}");
        assertEquals("User picture like information added successfully.", liked.getJSONObject("Response").getString("message"));
        assertEquals(0, liked.getJSONObject("Response").getInt("liked_counter"));
        post("{\"action\":\"updateUserPictureLikesCounters\",\"picture_id\":\"6\",\"user_id\":\"3\",\"liked_counter\":\"1\"}");
        JSONObject entry = post("{\"action\":\"getContestPictures\",\"user_id\":\"4\"}").getJSONArray("Pictures").getJSONObject(0);
        assertEquals("6 1 1", entry.getString("picture_id") + " " + entry.getString("like_status") + " " + entry.getString("liked_counter"));
    }

    private static JSONObject post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(read(connection), StandardCharsets.UTF_8));
    }

    private static byte[] get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection connection) throws Exception {
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
