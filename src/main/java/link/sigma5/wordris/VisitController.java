/*
 * Counts unique visitors. The constructor loads a persisted total from a text file. Each GET
 * /api/visits that lacks the visit cookie increments the total, rewrites the file and sets a
 * year-long cookie, so returning browsers only read the count.
 */
package link.sigma5.wordris;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class VisitController {

    private static final String VISIT_COOKIE = "wordris_visited";
    /**
     * 60*60*24*365 = 31,536,000 seconds, since setMaxAge takes seconds; the cookie therefore
     * survives browser restarts.
     */
    private static final int COOKIE_MAX_AGE = 60 * 60 * 24 * 365; // 1 year

    private final Path counterFile;
    private final AtomicLong counter = new AtomicLong(0);

    /**
     * The path comes from wordris.visits.file and defaults to wordris-visits.txt, relative to the
     * working directory. Trimming strips a trailing newline before parsing, and blank content is
     * skipped, so an empty file also yields 0.
     */
    public VisitController(@Value("${wordris.visits.file:wordris-visits.txt}") String path) {
        this.counterFile = Path.of(path);
        try {
            if (Files.exists(counterFile)) {
                String stored = Files.readString(counterFile).trim();
                if (!stored.isEmpty()) {
                    counter.set(Long.parseLong(stored));
                }
            }
        } catch (IOException | NumberFormatException ignored) {
            // start from 0 if file is missing or corrupt
        }
    }

    /**
     * Being synchronized keeps each increment and its file write together, so writes land in
     * increment order and a smaller value never overwrites a larger one.
     */
    @GetMapping("/visits")
    public synchronized Map<String, Long> recordVisit(HttpServletRequest request,
                                                      HttpServletResponse response) {
        boolean alreadyVisited = hasVisitedCookie(request);
        if (!alreadyVisited) {
            long next = counter.incrementAndGet();
            persist(next);

            Cookie cookie = new Cookie(VISIT_COOKIE, "1");
            cookie.setPath("/");
            cookie.setMaxAge(COOKIE_MAX_AGE);
            response.addCookie(cookie);
        }
        // Returns the current total, e.g. {"count": 42}, whether or not this request incremented
        // it.
        return Map.of("count", counter.get());
    }

    private boolean hasVisitedCookie(HttpServletRequest request) {
        // The servlet API returns null rather than an empty array when the request carries no
        // cookies.
        if (request.getCookies() == null) {
            return false;
        }
        // Only the cookie name is checked; any value counts as already visited.
        return Arrays.stream(request.getCookies())
            .anyMatch(c -> VISIT_COOKIE.equals(c.getName()));
    }

    private void persist(long value) {
        try {
            Files.writeString(counterFile, Long.toString(value));
        } catch (IOException ignored) {
            // persistence is best-effort
        }
    }
}
