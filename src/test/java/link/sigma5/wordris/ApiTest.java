/*
 * Drives the REST endpoints through MockMvc inside a full Spring Boot context: the username cookie
 * written and read back, scores pushed and read best first, and the visit counter. Before the
 * context starts, the visit file property is pointed at a path in a newly created temporary
 * directory, so the visit test starts from an absent file and can read the stored count
 * afterwards. Each request body is JSON sent through a shared helper, and responses are checked by
 * their cookies and JSON paths.
 */
package link.sigma5.wordris;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import jakarta.servlet.http.Cookie;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class ApiTest {

    /**
     * Resolved once when the class loads, so the property source and the file assertion use the
     * same path; a new directory each run means no earlier visits are counted.
     */
    private static final Path VISITS_FILE = visitsFile();

    @Autowired
    MockMvc mvc;

    /**
     * The checked IOException is wrapped so this helper can initialise a static final field.
     */
    private static Path visitsFile() {
        try {
            return Files.createTempDirectory("wordris").resolve("visits.txt");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs before the application context is built, so the server's wordris.visits.file property
     * is already the temporary path when it starts.
     */
    @DynamicPropertySource
    static void visits(DynamicPropertyRegistry registry) {
        registry.add("wordris.visits.file", VISITS_FILE::toString);
    }

    /**
     * Sets the JSON content type so the endpoints bind the text as a JSON request body.
     */
    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    @Test
    void usernameIsSetInTheCookieAndReadBack() throws Exception {
        // Surrounding spaces are expected to be trimmed, both in the cookie and in the echoed
        // name.
        mvc.perform(json(post("/api/username"), "{\"name\":\" Ann \"}"))
                .andExpect(cookie().value("wordris_username", "Ann"))
                .andExpect(jsonPath("$.name").value("Ann"));
        // An empty name and a 31-character name are both expected to fall back to "Player" in the
        // cookie.
        mvc.perform(json(post("/api/username"), "{\"name\":\"\"}"))
                .andExpect(cookie().value("wordris_username", "Player"));
        mvc.perform(json(post("/api/username"), "{\"name\":\"" + "x".repeat(31) + "\"}"))
                .andExpect(cookie().value("wordris_username", "Player"));

        // With the cookie, its name comes back; with no cookie, the name is an empty string.
        mvc.perform(get("/api/user").cookie(new Cookie("wordris_username", "Ann")))
                .andExpect(jsonPath("$.name").value("Ann"));
        mvc.perform(get("/api/user")).andExpect(jsonPath("$.name").value(""));
    }

    @Test
    void scoresArePushedAndReadBestFirst() throws Exception {
        // The first score goes under the cookie's name; the second is sent without a cookie and is
        // expected under "Anonymous". The push answers with the board, led by the higher score,
        // 162.
        mvc.perform(json(post("/api/score"), "{\"score\":18,\"lang\":\"FRA\",\"minLetters\":4,\"blockSet\":\"EXT\"}")
                .cookie(new Cookie("wordris_username", "Ann")));
        mvc.perform(json(post("/api/score"), "{\"score\":162,\"lang\":\"FRA\",\"minLetters\":4,\"blockSet\":\"EXT\"}"))
                .andExpect(jsonPath("$[0].userName").value("Anonymous"));
        // Reading the same language, minimum letters and block set gives both scores, 162 ahead of
        // 18.
        mvc.perform(get("/api/scores?lang=FRA&minLetters=4&blockSet=EXT"))
                .andExpect(jsonPath("$[0].score").value(162))
                .andExpect(jsonPath("$[1].userName").value("Ann"))
                .andExpect(jsonPath("$.length()").value(2));

        // The colour game is expected to share one board whatever minLetters and block set were
        // sent: a score pushed with 3 and EXT is read back under 5 and BASE.
        mvc.perform(json(post("/api/score"), "{\"score\":50,\"lang\":\"COLOR\",\"minLetters\":3,\"blockSet\":\"EXT\"}"));
        mvc.perform(get("/api/scores?lang=COLOR&minLetters=5&blockSet=BASE"))
                .andExpect(jsonPath("$[0].score").value(50));
    }

    @Test
    void aVisitIsCountedOnceAndKeptInTheFile() throws Exception {
        // The first request counts the visit and sets the visited cookie; sending that cookie back
        // must not raise the count, and the file holds only the count as text.
        Cookie visited = mvc.perform(get("/api/visits"))
                .andExpect(jsonPath("$.count").value(1))
                .andReturn().getResponse().getCookie("wordris_visited");
        mvc.perform(get("/api/visits").cookie(visited)).andExpect(jsonPath("$.count").value(1));
        assertThat(Files.readString(VISITS_FILE)).isEqualTo("1");
    }
}
