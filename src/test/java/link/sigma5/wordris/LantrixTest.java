/*
 * Starts the real application through Lantrix.main on a free port with a visit file under target,
 * then reads /api/user over HTTP and expects an empty name, as no cookie is sent.
 */
package link.sigma5.wordris;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;

class LantrixTest {

    @Test
    void mainStartsTheServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so the server can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Lantrix.main(new String[]{"--server.port=" + port, "--wordris.visits.file=target/main-visits.txt"});
        String user = new TestRestTemplate().getForObject("http://localhost:" + port + "/api/user", String.class);
        assertThat(user).isEqualTo("{\"name\":\"\"}");
    }
}
