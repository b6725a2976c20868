// Stand-in for the score service's client: the score-board service cannot be had here, so the
// boards live in memory for the life of the server.
package link.sigma5.dreamscore.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScoreClient {

    /** Boards by section, shared by every client. */
    private static final Map<String, List<Score>> BOARDS = new ConcurrentHashMap<>();

    public ScoreClient(String applicationId, String secret) {
    }

    /** Adds the score to the section's board and returns that board, best first. */
    public List<Score> pushScore(String sectionId, boolean ascending, String userName, long score, int extra) {
        List<Score> board = BOARDS.computeIfAbsent(sectionId, k -> new ArrayList<>());
        synchronized (board) {
            board.add(new Score(userName, score));
        }
        return pullScore(sectionId, ascending, 0, Integer.MAX_VALUE);
    }

    /** Up to {@code count} scores of the section's board from place {@code offset}, best first. */
    public List<Score> pullScore(String sectionId, boolean ascending, int offset, int count) {
        List<Score> board = BOARDS.getOrDefault(sectionId, List.of());
        Comparator<Score> order = Comparator.comparingLong(Score::score);
        synchronized (board) {
            return board.stream()
                    .sorted(ascending ? order : order.reversed())
                    .skip(offset)
                    .limit(count)
                    .toList();
        }
    }
}
