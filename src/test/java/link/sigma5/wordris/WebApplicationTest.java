/*
 * Runs the server on a random port and plays through the /ws/game WebSocket, where each text
 * message is a JSON game state that the client handler parses into a queue. Tests wait for a state
 * matching a condition to check the grid and level, switch the language by a config message, play
 * the colour game, and force a game over to see the score pushed under the cookie's name. One test
 * drives its own GameWebSocketHandler with a mocked session to check that a tick of a replaced
 * game never sends at the same moment as the new game.
 */
package link.sigma5.wordris;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.websocket.ContainerProvider;
import jakarta.websocket.WebSocketContainer;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpHeaders;
import org.springframework.http.RequestEntity;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "wordris.visits.file=target/test-visits.txt")
class WebApplicationTest {

    @LocalServerPort
    int port;
    @Autowired
    GameWebSocketHandler handler;
    @Autowired
    TestRestTemplate rest;

    private final ObjectMapper json = new ObjectMapper();
    /**
     * Filled on the client's handler thread and drained by awaitState on the test thread, so a
     * blocking queue hands the states across.
     */
    private final BlockingQueue<JsonNode> states = new LinkedBlockingQueue<>();
    private WebSocketSession session;

    /** Opens a game on /ws/game; its game states are queued. */
    private WebSocketSession open(String query, String cookie) throws Exception {
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        if (cookie != null) {
            headers.add("Cookie", cookie);
        }
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        // The client's text buffer is raised to 64 KB so a whole game state, grid included,
        // arrives as one message.
        container.setDefaultMaxTextMessageBufferSize(64 * 1024);
        session = new StandardWebSocketClient(container).execute(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession s, TextMessage message) throws Exception {
                states.add(json.readTree(message.getPayload()));
            }
        }, headers, URI.create("ws://localhost:" + port + "/ws/game" + query)).get(5, TimeUnit.SECONDS);
        return session;
    }

    private JsonNode awaitState(Predicate<JsonNode> condition) throws InterruptedException {
        // Each poll waits up to 5 seconds; states that fail the condition are dropped, and 5
        // seconds with no state fails the test.
        for (JsonNode state; (state = states.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (condition.test(state)) {
                return state;
            }
        }
        throw new AssertionError("no such game state arrived");
    }

    /** The falling block's letters, or null when no block falls. */
    private static String blockLetters(JsonNode state) {
        // The block is JSON null when none falls; otherwise its rows are joined with blanks
        // removed, e.g. rows "A  " and "BCD" give "ABCD".
        JsonNode block = state.get("block");
        if (block.isNull()) {
            return null;
        }
        StringBuilder letters = new StringBuilder();
        block.get("letters").forEach(row -> letters.append(row.asText().replace(" ", "")));
        return letters.toString();
    }

    @AfterEach
    void close() throws Exception {
        // The session stays null when a test opened none or the connection failed.
        if (session != null) {
            session.close();
        }
    }

    @Test
    void wordGameSendsTheWellAndRestartsOnConfig() throws Exception {
        open("", null);
        JsonNode state = awaitState(s -> true);
        // The first state is a grid of 20 rows of 10 cells at level 1.
        assertThat(state.get("grid")).hasSize(20).allSatisfy(row -> assertThat(row).hasSize(10));
        assertThat(state.get("level").asInt()).isEqualTo(1);

        // A config message switches to the BLOCK language; a later block made only of its five
        // symbols shows the game restarted with the new language.
        session.sendMessage(new TextMessage("{\"type\":\"config\",\"lang\":\"BLOCK\",\"minLetters\":3,\"blockSet\":\"EXT\"}"));
        awaitState(s -> blockLetters(s) != null && blockLetters(s).matches("[#$@*+]+"));
    }

    @Test
    void aTickOfTheOldGameDoesNotSendAlongsideTheNewGame() throws Exception {
        // A handler built outside the Spring context, fed a mocked session, so the test controls
        // timing.
        GameWebSocketHandler slowHandler = new GameWebSocketHandler();
        AtomicBoolean holdNextTick = new AtomicBoolean();
        CountDownLatch oldTickHeld = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger sending = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        WebSocketSession socket = mock(WebSocketSession.class);
        when(socket.getId()).thenReturn("slow");
        when(socket.getAttributes()).thenReturn(new HashMap<>());
        // When armed, whichever thread next calls isOpen is parked there until release, which
        // holds the old game's tick in mid-step.
        when(socket.isOpen()).thenAnswer(call -> {
            if (holdNextTick.getAndSet(false)) {
                oldTickHeld.countDown();
                release.await();
            }
            return true;
        });
        // Each send lasts 100 ms and counts concurrent senders; a second sender inside that window
        // adds to overlaps.
        doAnswer(call -> {
            if (sending.incrementAndGet() > 1) {
                overlaps.incrementAndGet();
            }
            Thread.sleep(100);
            sending.decrementAndGet();
            return null;
        }).when(socket).sendMessage(any());

        // Connecting starts the first game; arming holdNextTick then catches its next isOpen call.
        slowHandler.afterConnectionEstablished(socket);
        holdNextTick.set(true);
        assertThat(oldTickHeld.await(5, TimeUnit.SECONDS)).isTrue();
        // While the old tick is parked, a config message replaces the game; releasing it lets the
        // old tick carry on, and 400 ms gives both games time to send before the check that no two
        // sends overlapped.
        slowHandler.handleTextMessage(socket, new TextMessage("{\"type\":\"config\",\"lang\":\"FRA\"}"));
        release.countDown();
        Thread.sleep(400);
        slowHandler.afterConnectionClosed(socket, CloseStatus.NORMAL);
        assertThat(overlaps).hasValue(0);
    }

    @Test
    void colourGameDealsColours() throws Exception {
        // The query selects the colour game, whose blocks hold only A to D.
        open("?game=color", null);
        String letters = blockLetters(awaitState(s -> blockLetters(s) != null));
        assertThat(letters).matches("[A-D]+");
    }

    @Test
    void gameOverPushesTheScoreUnderTheCookiesName() throws Exception {
        // The name is set through the REST endpoint and only the name=value pair is kept from
        // Set-Cookie, dropping the attributes after ';'; reading it back shows a non-ASCII name
        // survives the cookie.
        String cookie = rest.postForEntity("/api/username", Map.of("name", "Ева Ли"), String.class)
                .getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
        assertThat(rest.exchange(RequestEntity.get(URI.create("/api/user")).header(HttpHeaders.COOKIE, cookie).build(),
                String.class).getBody()).isEqualTo("{\"name\":\"Ева Ли\"}");
        open("", cookie);
        awaitState(s -> "Game".equals(s.get("state").asText()));
        @SuppressWarnings("unchecked")
        Map<String, GameWebSocketHandler.GameSession> sessions =
                (Map<String, GameWebSocketHandler.GameSession>) ReflectionTestUtils.getField(handler, "sessions");
        // The running game's engine is taken from the handler's private sessions map by the
        // session's user name.
        GameEngine engine = sessions.values().stream()
                .filter(s -> "Ева Ли".equals(s.userName)).findFirst().orElseThrow().engine;
        // Score, a full top row and the NewBlock state are set together inside one block
        // synchronized on the engine; with the spawn area taken, the next block ends the game.
        synchronized (engine) {
            engine.score = 54;
            for (int col = 0; col < GameEngine.WIDTH; col++) {
                engine.cup[0][col] = new Cell('Q', 0);
            }
            engine.state = GameEngine.State.NewBlock;
        }
        // After EndGame arrives, the ENG, 3, BASE board is expected to hold 54 under the cookie's
        // name.
        awaitState(s -> "EndGame".equals(s.get("state").asText()));
        assertThat(rest.getForObject("/api/scores?lang=ENG&minLetters=3&blockSet=BASE", String.class))
                .contains("{\"userName\":\"Ева Ли\",\"score\":54}");
    }
}
