/*
 * Checks the local test server's grant authorization endpoint over real HTTP. Each test starts a
 * fresh server and stops it afterwards. post sends a JSON body and parses the JSON reply. The test
 * asks about two grants before and after an order is recorded for one of them, and expects only
 * the recorded grant to come back.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StandInServerTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getInputStream throws on an error status, so any non-2xx reply fails the test here.
     */
    private JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void authListsOnlyTheGrantsTheServerHolds() throws Exception {
        String body = "{\"uid\":\"42\",\"grants\":[\"g1\",\"g2\"]}";
        JsonObject unpaid = post("/grant/auth.php?dzip=2&ts=1", body);
        assertEquals(1, unpaid.get("state").getAsInt());
        // With no order recorded, the reply still has state 1 but an empty orders array.
        assertEquals(0, unpaid.getAsJsonArray("orders").size());

        // The expiry is in seconds and one hour ahead, so the order is still valid when the second
        // request arrives.
        server.addOrder("42", "g2", "cert-2", System.currentTimeMillis() / 1000 + 3600);
        JsonObject paid = post("/grant/auth.php?dzip=2&ts=2", body);
        assertEquals(1, paid.getAsJsonArray("orders").size());
        assertEquals("g2", paid.getAsJsonArray("orders").get(0).getAsJsonObject().get("grant").getAsString());
        assertTrue(Long.parseLong(paid.get("servertime").getAsString()) > 0);
    }
}
