package link.sigma5.wordris;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Colour mode: instead of spelling words, {@link #variants} finds each
 * orthogonally-connected group of same-coloured cells in the well. A group is reported as a
 * {@link Letter} list whose {@code letter()} is the colour's name ('A', 'B', ...); scoring
 * goes through {@link #score}.
 *
 * <p>The number of colours in play follows the level: {@value #START_COLORS} at level 1, one
 * more per level, up to {@value #MAX_COLORS}.
 */
public class ColorLangService extends LangService {

    /** Palette size. */
    static final int MAX_COLORS = 16;
    /** Colours in play at level 1. */
    static final int START_COLORS = 4;
    /** Smallest same-colour group that is cleared (smaller groups stay). */
    static final int MIN_CELLS = 5;
    /**
     * Colours in play at a level: one more per level, capped at {@link #MAX_COLORS}.
     *
     * @param level the current level, 1-based
     */
    static int colorsForLevel(int level) {
        // Level 1 gives 4, level 5 gives 8, and level 13 and above give 16. Math.max keeps levels
        // below 1 at 4.
        return Math.max(START_COLORS, Math.min(MAX_COLORS, START_COLORS + level - 1));
    }

    /** Joining directions for the flood fill. */
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** How many colours {@link #getLetter()} draws from right now. */
    private int colorsInPlay = START_COLORS;

    @Override
    protected String getDictionaryFileName() {
        return null;
    }

    @Override
    protected char getLetterFrom() {
        return 0;
    }

    @Override
    protected char getLetterTo() {
        return 0;
    }

    @Override
    protected String getVowels() {
        return null;
    }

    @Override
    protected String[][] getBigramTable() {
        return null;
    }

    /** @return how many colours are in play */
    int colorsInPlay() {
        return colorsInPlay;
    }

    /**
     * Sets the number of colours in play for the level.
     *
     * @param level the current level, 1-based
     */
    @Override
    public void onLevel(int level) {
        // The engine calls this at game start and after each floor rise, so the palette widens as
        // the level climbs.
        colorsInPlay = colorsForLevel(level);
    }

    /**
     * Uniformly-random colour, restricted to the colours in play.
     */
    @Override
    public Character getLetter() {
        // With 4 colours in play this yields 'A' to 'D'. Colour letters never pass 'A' + 15.
        return (char) ('A' + rnd.nextInt(colorsInPlay));
    }

    /**
     * Score for clearing a group of {@code size} cells: {@code 10 * size * (size - 4)} —
     * 50 at {@value #MIN_CELLS}, 120 at 6, 210 at 7, ...
     */
    @Override
    public long score(int size) {
        // Small groups score nothing or less: size 4 gives 0 and size 3 gives -30.
        return 10L * size * (size - 4);
    }

    /**
     * Every orthogonally-connected group of same-coloured (non-blank) cells with
     * at least {@code minLetters} cells, in scan order (top-left first, each a {@link Letter}
     * list in flood order). An empty well yields no groups.
     */
    @Override
    public List<List<Letter>> variants(char[][] pole, int minLetters) {
        int rows = pole.length;
        // An empty well has no row 0 to read, so its width is 0. Every row is assumed to be as
        // wide as row 0.
        int cols = rows > 0 ? pole[0].length : 0;
        boolean[][] visited = new boolean[rows][cols];
        List<List<Letter>> groups = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Blank cells never start a group, and cells swept by an earlier flood are
                // skipped, so each cell lands in at most one group.
                if (!visited[r][c] && pole[r][c] != ' ') {
                    List<Letter> group = flood(pole, visited, r, c);
                    // Groups below minLetters are dropped, but their cells stay visited and are
                    // not flooded again.
                    if (group.size() >= minLetters) {
                        groups.add(group);
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Flood-fills (iterative depth-first walk) from the seed cell over all connected cells of
     * the same colour, marking them visited.
     */
    private List<Letter> flood(char[][] pole, boolean[][] visited, int startRow, int startCol) {
        char colour = pole[startRow][startCol];
        List<Letter> group = new ArrayList<>();
        Deque<int[]> stack = new ArrayDeque<>();
        stack.push(new int[]{startRow, startCol});
        // Cells are marked when pushed, not when popped. No cell enters the stack twice, so a
        // group holds no duplicates.
        visited[startRow][startCol] = true;
        while (!stack.isEmpty()) {
            int[] cell = stack.pop();
            group.add(new Letter(cell[0], cell[1], colour));
            for (int[] step : STEPS) {
                int row = cell[0] + step[0];
                int col = cell[1] + step[1];
                // Only in-bounds neighbours with the seed's letter join, so every Letter in the
                // group carries that colour.
                if (row >= 0 && row < pole.length && col >= 0 && col < pole[0].length
                        && !visited[row][col] && pole[row][col] == colour) {
                    visited[row][col] = true;
                    stack.push(new int[]{row, col});
                }
            }
        }
        return group;
    }
}
