package link.sigma5.wordris;

import java.util.List;

/**
 * Snapshot of the engine's state, handed to the renderer. Decouples
 * the UI from the engine's mutable fields: the engine still owns
 * {@link GameEngine#cup}, {@link GameEngine#block}, {@link GameEngine#score}
 * and {@link GameEngine#state}, but the renderer only sees what it needs to draw,
 * and only at the moment it asks.
 *
 * <p>Coordinate space: {@link #grid()} is {@link GameEngine#HEIGHT HEIGHT}
 * rows × {@link GameEngine#WIDTH WIDTH} columns; cell {@code (row=0, col=0)}
 * is the top-left. {@link BlockState} is in the same coordinate space.
 *
 * @param grid          the cup, cloned, indexed {@code [row][col]}; {@code null} before the cup exists
 * @param block         falling block, or {@code null} when the engine is not in {@code Game}
 * @param score         current accumulated score
 * @param state         name of the engine's {@link GameEngine.State} enum constant
 * @param foundWords    up to 10 most recent found words, newest first, each with its score
 * @param highlightCells {@code [row, col]} pairs that should currently be highlighted;
 *                      empty unless the engine is in {@code BrightWord}
 * @param level         current level: 1 + rows risen /
 *                      {@link GameEngine#ROWS_PER_LEVEL}
 * @param blocksUntilRise blocks until the next rising-floor row
 */
public record GameState(
        Cell[][] grid,
        GameState.BlockState block,
        long score,
        String state,
        List<GameState.FoundWord> foundWords,
        List<int[]> highlightCells,
        int level,
        int blocksUntilRise) {
    /** Falling block in board coordinates; {@code letters[row][col]} with {@code ' '} for blank cells, {@code colorIndex} = the block's colour (see {@link Cell}). */
    public record BlockState(int x, int y, char[][] letters, int colorIndex) {}

    /** One found word: the word and its score. */
    public record FoundWord(String word, long score) {}
}
