/*
 * Runs one game per WebSocket connection. On connect it builds a GameEngine from settings taken
 * from the connection URI, stores a GameSession under the session id, and schedules tick every
 * GameEngine.DELAY ms on a shared pool. Each tick advances the engine, pushes the score to
 * ScoreClient when the game first reaches EndGame, and sends the state as JSON. Incoming text
 * either swaps in a new engine (a JSON "config" message) or names an InputAction. Ticks and inputs
 * are serialized on the engine's monitor, and socket writes on the session's monitor.
 */
package link.sigma5.wordris;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import link.sigma5.dreamscore.client.ScoreClient;

import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

public class GameWebSocketHandler extends TextWebSocketHandler {

    private static final String APPLICATION_ID = "YOUR_APP_ID";
    /**
     * Keyed by WebSocket session id; entries are added on connect, removed on close, and looked up
     * for every incoming message.
     */
    private final Map<String, GameSession> sessions = new ConcurrentHashMap<>();
    /**
     * One pool for all connections, so at most four ticks run at once and the rest wait their
     * turn.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        // The name comes from the "USERNAME" session attribute; a missing, non-string or blank
        // value becomes "Anonymous".
        String userName = extractUserName(session);
        GameConfig config = initialConfig(session.getUri());
        GameEngine engine = new GameEngine(LangService.create(config.lang()), config.minLetters(), config.blockSet());
        GameSession gameSession = new GameSession(engine, session, userName);
        gameSession.lang = config.langKey();
        gameSession.minLetters = config.minLetters();
        gameSession.blockSet = config.blockSet().name();

        sessions.put(session.getId(), gameSession);

        // An initial delay of 0 sends a first state at once; the future is kept so
        // GameSession.stop can cancel it.
        gameSession.tickFuture = scheduler.scheduleAtFixedRate(
                () -> tick(gameSession),
                0, GameEngine.DELAY, TimeUnit.MILLISECONDS);
    }

    private String extractUserName(WebSocketSession session) {
        Object userName = session.getAttributes().get("USERNAME");
        if (userName instanceof String name && !name.isBlank()) {
            return name;
        }
        return "Anonymous";
    }

    private void tick(GameSession gameSession) {
        try {
            GameEngine engine = gameSession.engine;
            // A closed socket or a stopped engine cancels this task's own schedule, and this run
            // sends nothing.
            if (!gameSession.session.isOpen() || !engine.isRunning()) {
                gameSession.stop();
                return;
            }
            synchronized (engine) {
                // The state is captured before tick so the move into EndGame is seen only once: on
                // the next tick prevState is already EndGame and no second push happens.
                GameEngine.State prevState = engine.state;
                engine.tick();
                GameState state = engine.getState();
                // A game that ends with score 0 is never submitted.
                if (engine.state == GameEngine.State.EndGame && prevState != GameEngine.State.EndGame && engine.score > 0) {
                    pushScore(gameSession, engine);
                }
                // Serialization runs after any score push, so a "Failed to save score" message
                // reaches the client before this tick's state.
                String json = objectMapper.writeValueAsString(state);
                // pushScore also writes to this socket, and the lock keeps the two writers from
                // sending at the same moment.
                synchronized (gameSession.session) {
                    gameSession.session.sendMessage(new TextMessage(json));
                }
            }
        } catch (IOException e) {
            gameSession.stop();
        } catch (RuntimeException e) {
            System.err.println("Tick failed: " + e.getMessage());
        }
    }

    /**
     * Runs on the tick thread while tick holds the engine lock, so input for this game waits until
     * the push ends. The section id comes from the lang, minLetters and blockSet stored on the
     * session. Any failure is logged and reported to the client as {"error": "Failed to save
     * score"}; if that send fails too, it is dropped.
     */
    private void pushScore(GameSession gameSession, GameEngine engine) {
        try {
            ScoreClient scoreClient = new ScoreClient(APPLICATION_ID, "");
            String sectionId = ScoreSections.sectionId(gameSession.lang, gameSession.minLetters, gameSession.blockSet);
            scoreClient.pushScore(sectionId, false, gameSession.userName, engine.score, 0);
        } catch (Exception e) {
            System.err.println("Failed to push score: " + e.getMessage());
            try {
                String errorMsg = objectMapper.writeValueAsString(
                        Map.of("error", "Failed to save score"));
                synchronized (gameSession.session) {
                    gameSession.session.sendMessage(new TextMessage(errorMsg));
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
        // Messages for a session that has already closed are ignored.
        GameSession gameSession = sessions.get(session.getId());
        if (gameSession == null) return;

        String payload = message.getPayload().trim();

        // A cheap text check decides whether to parse JSON. Malformed JSON throws out of this
        // method, and JSON whose type is not "config" falls through to action parsing.
        if (payload.startsWith("{") && payload.contains("\"type\"")) {
            JsonNode node = objectMapper.readTree(payload);
            String type = node.has("type") ? node.get("type").asText() : "";
            if ("config".equals(type)) {
                GameEngine oldEngine = gameSession.engine;
                // Stopping under the old engine's lock means cancellation never cuts into a tick
                // that is inside the engine; cancel(false) does not interrupt a running task.
                synchronized (oldEngine) {
                    gameSession.stop();
                }
                // Missing fields fall back to ENG, 3 and BASE, the same defaults initialConfig
                // uses.
                String langStr = node.has("lang") ? node.get("lang").asText() : "ENG";
                int minLetters = node.has("minLetters") ? node.get("minLetters").asInt() : 3;
                String blockSetStr = node.has("blockSet") ? node.get("blockSet").asText() : "BASE";
                GameConfig config = resolveConfig(langStr, minLetters, blockSetStr);
                GameEngine engine = new GameEngine(LangService.create(config.lang()), config.minLetters(), config.blockSet());
                // The new engine and its settings are stored before the new schedule starts, so
                // the first new tick reads them through the volatile fields.
                gameSession.engine = engine;
                gameSession.lang = config.langKey();
                gameSession.minLetters = config.minLetters();
                gameSession.blockSet = config.blockSet().name();
                gameSession.tickFuture = scheduler.scheduleAtFixedRate(
                        () -> tick(gameSession),
                        0, GameEngine.DELAY, TimeUnit.MILLISECONDS);
                return;
            }
        }

        try {
            // Quotes are stripped and the text upper-cased, so left, "LEFT" and Left all map to
            // LEFT. Unknown or empty text makes valueOf throw IllegalArgumentException, and the
            // message is ignored.
            InputAction action = InputAction.valueOf(payload.replace("\"", "").toUpperCase());
            // The engine field is read once, so if a config swap happens at the same time, the
            // input goes to whichever engine was read.
            GameEngine engine = gameSession.engine;
            synchronized (engine) {
                engine.handleInput(action);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * langKey keeps the upper-cased request string for score sections. It can differ from lang:
     * "xyz" gives lang ENG but langKey "XYZ", so scores go to section "XYZ_3_BASE_v4".
     */
    record GameConfig(Lantrix.Lang lang, String langKey, int minLetters, Lantrix.BlockSet blockSet) {
    }

    // A "game=color" query parameter starts the colour game instead of the default word game.
    static GameConfig initialConfig(URI uri) {
        String query = uri == null ? null : uri.getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                // Whole pairs are compared ignoring case, so GAME=COLOR matches but game=colour or
                // game= color do not.
                if (pair.equalsIgnoreCase("game=color")) {
                    return resolveConfig("COLOR", ColorLangService.MIN_CELLS, "BASE");
                }
            }
        }
        // With a null URI, no query, or no matching pair, the game is ENG with 3 letters and BASE
        // blocks.
        return resolveConfig("ENG", 3, "BASE");
    }

    static GameConfig resolveConfig(String langStr, int minLetters, String blockSetStr) {
        String langKey = langStr.toUpperCase();
        Lantrix.Lang lang = switch (langKey) {
            case "FRA" -> Lantrix.Lang.FRA;
            case "RUS" -> Lantrix.Lang.RUS;
            case "BLOCK" -> Lantrix.Lang.BLOCK;
            case "COLOR" -> Lantrix.Lang.COLOR;
            default -> Lantrix.Lang.ENG;
        };
        // Colour games ignore the requested minLetters and blockSet and always use
        // ColorLangService.MIN_CELLS and BASE.
        if (lang == Lantrix.Lang.COLOR) {
            return new GameConfig(lang, langKey, ColorLangService.MIN_CELLS, Lantrix.BlockSet.BASE);
        }
        // Only EXT, in any case, selects the extended set; any other value gives BASE.
        Lantrix.BlockSet blockSet = "EXT".equalsIgnoreCase(blockSetStr)
                ? Lantrix.BlockSet.EXT
                : Lantrix.BlockSet.BASE;
        // minLetters is passed on unchecked.
        return new GameConfig(lang, langKey, minLetters, blockSet);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        // Removing the entry first means later messages for this id are dropped before the ticks
        // are cancelled.
        GameSession gameSession = sessions.remove(session.getId());
        if (gameSession != null) {
            gameSession.stop();
        }
    }

    /**
     * Per-connection state. Message threads write these fields and scheduler threads read them,
     * hence volatile. lang, minLetters and blockSet mirror the current config so pushScore can
     * build the section id.
     */
    static class GameSession {
        volatile GameEngine engine;
        final WebSocketSession session;
        final String userName;
        volatile String lang = "ENG";
        volatile int minLetters = 3;
        volatile String blockSet = "BASE";
        volatile ScheduledFuture<?> tickFuture;

        GameSession(GameEngine engine, WebSocketSession session, String userName) {
            this.engine = engine;
            this.session = session;
            this.userName = userName;
        }

        /**
         * After the first call tickFuture is null, so later calls do nothing.
         */
        void stop() {
            if (tickFuture != null) {
                tickFuture.cancel(false);
                tickFuture = null;
            }
        }
    }
}
