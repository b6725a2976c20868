/*
 * REST endpoints under /api. One stores a player name in a URL-encoded cookie and another reads it
 * back. A third submits a score and a fourth fetches a scoreboard, both through ScoreClient, with
 * the section id taken from ScoreSections. Any exception in the score endpoints becomes an empty
 * HTTP 500.
 */
package link.sigma5.wordris;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import link.sigma5.dreamscore.client.Score;
import link.sigma5.dreamscore.client.ScoreClient;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class ScoreController {

    private static final String APPLICATION_ID = "YOUR_APP_ID";
    private static final String USERNAME_COOKIE = "wordris_username";
    /**
     * One year in seconds: 365 × 24 × 60 × 60 = 31,536,000.
     */
    private static final int COOKIE_MAX_AGE = 365 * 24 * 60 * 60;
    private static final int SCOREBOARD_SIZE = 50;
    private static final String SHARED_COOKIE_DOMAIN = "games.example";

    @PostMapping("/username")
    public Map<String, String> setUsername(
            @RequestBody Map<String, String> body,
            HttpServletRequest request,
            HttpServletResponse response) {
        // A missing name becomes "" and is trimmed. A blank name, or one over 30 characters, is
        // replaced with "Player" rather than shortened, so a 31-character name comes back as
        // "Player".
        String name = body.getOrDefault("name", "").trim();
        if (name.isEmpty() || name.length() > 30) {
            name = "Player";
        }

        // URL encoding lets spaces and non-ASCII names fit in a cookie value;
        // getUserNameFromCookie decodes them again.
        Cookie cookie = new Cookie(USERNAME_COOKIE, URLEncoder.encode(name, StandardCharsets.UTF_8));
        cookie.setPath("/");
        cookie.setMaxAge(COOKIE_MAX_AGE);
        String domain = cookieDomain(request.getServerName());
        if (domain != null) {
            cookie.setDomain(domain);
        }
        response.addCookie(cookie);

        // Returns the stored name, so the client sees any "Player" substitution.
        return Map.of("name", name);
    }

    static String cookieDomain(String host) {
        if (host == null) return null;
        // A subdomain such as play.games.example, in any case, gets the shared domain. The bare
        // games.example lacks the leading dot, gets null, and the cookie stays host-only.
        return host.toLowerCase().endsWith("." + SHARED_COOKIE_DOMAIN)
                ? SHARED_COOKIE_DOMAIN
                : null;
    }

    @GetMapping("/user")
    public Map<String, Object> currentUser(HttpServletRequest request) {
        String name = getUserNameFromCookie(request);
        // With no cookie the name is an empty string, never null.
        return Map.of("name", name != null ? name : "");
    }

    @PostMapping("/score")
    public ResponseEntity<List<Score>> pushScore(
            HttpServletRequest request,
            @RequestBody ScoreRequest scoreRequest) {
        try {
            String userName = getUserNameFromCookie(request);
            // Falls back to "Anonymous", the same name the WebSocket handler uses.
            if (userName == null || userName.isBlank()) {
                userName = "Anonymous";
            }
            ScoreClient scoreClient = new ScoreClient(APPLICATION_ID, "");
            // The section and the score both come straight from the request body, not from a game
            // on this server.
            String sectionId = ScoreSections.sectionId(scoreRequest.lang(), scoreRequest.minLetters(), scoreRequest.blockSet());
            List<Score> scores = scoreClient.pushScore(
                    sectionId,
                    false,
                    userName,
                    scoreRequest.score(),
                    0);
            return ResponseEntity.ok(scores);
        } catch (Exception e) {
            return ResponseEntity.internalServerError().build();
        }
    }

    @GetMapping("/scores")
    public ResponseEntity<List<Score>> getScores(
            @RequestParam String lang,
            @RequestParam int minLetters,
            @RequestParam String blockSet) {
        try {
            ScoreClient scoreClient = new ScoreClient(APPLICATION_ID, "");
            String sectionId = ScoreSections.sectionId(lang, minLetters, blockSet);
            List<Score> scores = scoreClient.pullScore(sectionId, false, 0, SCOREBOARD_SIZE);
            return ResponseEntity.ok(scores);
        } catch (Exception e) {
            return ResponseEntity.internalServerError().build();
        }
    }

    static String getUserNameFromCookie(HttpServletRequest request) {
        // The servlet API returns null when the request has no cookies. If several cookies match,
        // the first one wins.
        if (request.getCookies() == null) return null;
        return Arrays.stream(request.getCookies())
                .filter(c -> USERNAME_COOKIE.equals(c.getName()))
                .map(Cookie::getValue)
                .map(value -> URLDecoder.decode(value, StandardCharsets.UTF_8))
                .findFirst()
                .orElse(null);
    }

    /**
     * JSON body for POST /api/score.
     */
    public record ScoreRequest(long score, String lang, int minLetters, String blockSet) {
    }
}
