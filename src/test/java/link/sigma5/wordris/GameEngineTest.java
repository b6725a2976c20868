/*
 * Exercises GameEngine directly, driving it by tick and handleInput and reading its
 * package-visible fields such as state, block, cup, score and rowsRisen. Helpers build an engine
 * limited to a single block type, press a key several times, and fast-drop until the block locks,
 * so each test can place blocks at known columns. The tests cover steering and wall kicks, a found
 * word being highlighted, scored and removed, the floor rising with the level, and the end of the
 * game with its grace period.
 */
package link.sigma5.wordris;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;

class GameEngineTest {

    /** An engine that deals only {@code type}, ticked until its first block is in play. */
    private static GameEngine start(LangService langService, Block.BlockType type) {
        // Minimum word length 3 and the BASE set; base is then replaced so every block dealt is of
        // the given type.
        GameEngine engine = new GameEngine(langService, 3, Lantrix.BlockSet.BASE);
        engine.base = new Block.BlockType[]{type};
        // Two ticks bring the first block into play; the assertion stops the test early if that
        // start-up sequence changes.
        engine.tick();
        engine.tick();
        assertThat(engine.state).isEqualTo(GameEngine.State.Game);
        return engine;
    }

    private static void press(GameEngine engine, InputAction action, int times) {
        for (int i = 0; i < times; i++) {
            engine.handleInput(action);
        }
    }

    /** Fast-drops the block and ticks until it has locked. */
    private static void drop(GameEngine engine) {
        engine.handleInput(InputAction.FAST_DROP);
        // Ticks until the state leaves Game, that is until the block has locked and the engine has
        // moved on.
        while (engine.state == GameEngine.State.Game) {
            engine.tick();
        }
    }

    @Test
    void steeringMovesTurnsKicksAndLocksTheBlock() {
        GameEngine engine = start(new EnglishLangService(), Block.BlockType.LType);
        Block block = engine.block;
        // The flat L spawns at column 4; six presses left stop at column 0, and twelve right stop
        // at column 7, because the block is three cells wide in a ten-column cup (7 + 3 = 10).
        assertThat(block.getBx()).isEqualTo(4);
        press(engine, InputAction.LEFT, 6);
        assertThat(block.getBx()).isZero();
        press(engine, InputAction.RIGHT, 12);
        assertThat(block.getBx()).isEqualTo(7);

        char[][] flat = block.getLetters();
        // A clockwise turn of the two-row L gives three rows of two: the bottom row runs down the
        // left column and the lone top cell ends up top right.
        engine.handleInput(InputAction.ROTATE_CW);
        assertThat(block.getLetters()).isEqualTo(new char[][]{
                {flat[1][0], flat[0][0]}, {flat[1][1], ' '}, {flat[1][2], ' '}});
        // Upright the block is two wide and reaches column 8; turning it back to three wide there
        // would cross the wall, so the engine is expected to kick it left to column 7.
        engine.handleInput(InputAction.RIGHT);
        assertThat(block.getBx()).isEqualTo(8);
        engine.handleInput(InputAction.ROTATE_CW);
        assertThat(block.getBx()).as("kicked off the right wall").isEqualTo(7);
        assertThat(block.getWidth()).isEqualTo(3);
        engine.handleInput(InputAction.ROTATE_CCW);
        assertThat(block.getWidth()).isEqualTo(2);

        char[][] upright = block.getLetters();
        // Dropped at column 7, the three-row block lands on rows 17 to 19 in columns 7 and 8, each
        // cell keeping the letter it had in the block.
        drop(engine);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 2; col++) {
                char expected = upright[row][col];
                assertThat(engine.cup[17 + row][7 + col].letter()).isEqualTo(expected);
            }
        }

        // Once the next block is in play, EXIT followed by two ticks is expected to stop the
        // engine.
        while (engine.state != GameEngine.State.Game) {
            engine.tick();
        }
        engine.handleInput(InputAction.EXIT);
        engine.tick();
        engine.tick();
        assertThat(engine.isRunning()).isFalse();
    }

    @Test
    void completedWordIsHighlightedScoredAndRemovedAndLettersAboveFall() {
        // The BLOCK language deals symbols; two cells of the dealt symbol are placed on the bottom
        // row at columns 2 and 3 so that the dropped pair can extend them into a word, and the 'Z'
        // above column 2 is the letter expected to fall after the clear.
        GameEngine engine = start(new BlockLangService(), Block.BlockType.TWO);
        char symbol = engine.block.getLetters()[0][0];
        engine.cup[19][2] = new Cell(symbol, 0);
        engine.cup[19][3] = new Cell(symbol, 0);
        engine.cup[18][2] = new Cell('Z', 0);

        drop(engine);
        // Right after locking, the state is BrightWord with the word's cells as highlightCells;
        // the score is only added on the following tick.
        assertThat(engine.state).isEqualTo(GameEngine.State.BrightWord);
        List<LangService.Letter> word = engine.getLastWord();
        assertThat(word.get(0)).isEqualTo(new LangService.Letter(19, 2, symbol));
        assertThat(engine.getState().highlightCells()).hasSize(word.size());
        engine.tick();
        assertThat(engine.score).isEqualTo(GameEngine.baseWordScore(word.size()));

        // Once the next block is due, the 'Z' from row 18 has fallen into the cleared row 19 and
        // its old cell is empty.
        while (engine.state != GameEngine.State.NewBlock) {
            engine.tick();
        }
        assertThat(engine.cup[19][2].letter()).isEqualTo('Z');
        assertThat(engine.cup[18][2].isEmpty()).isTrue();
    }

    @Test
    void floorRisesAfterTheIntervalAndLevelClimbsEveryTwoRises() {
        GameEngine engine = start(new EnglishLangService(), Block.BlockType.IType);
        // Ten I-blocks are dropped alternately three columns right and left of the spawn;
        // rowsRisen must equal blocks / 5, so a row rises after every fifth block (1 after 5, 2
        // after 10).
        for (int blocks = 1; blocks <= 10; blocks++) {
            press(engine, blocks % 2 == 0 ? InputAction.LEFT : InputAction.RIGHT, 3);
            drop(engine);
            Cell[] bottom = engine.cup[19];
            while (engine.state != GameEngine.State.Game) {
                engine.tick();
                // One tick into Rise, every row has moved up: the old bottom row object now sits
                // at row 18, and row 19 is a new row of garbage-coloured cells.
                if (engine.state == GameEngine.State.Rise) {
                    engine.tick();
                    assertThat(engine.cup[18]).isSameAs(bottom);
                    assertThat(engine.cup[19]).allMatch(c -> c.colorIndex() == GameEngine.GARBAGE_COLOR_INDEX);
                }
            }
            assertThat(engine.rowsRisen).isEqualTo(blocks / 5);
        }
        // Two rises are expected to give level 2, with a rise interval of 4 at that level.
        assertThat(engine.level()).isEqualTo(2);
        assertThat(engine.riseInterval()).isEqualTo(4);
    }

    @Test
    void takenSpawnAreaEndsTheGameAndDownLeavesItAfterTheGrace() {
        // With the EXT set and no forced type, filling row 0 after the first tick blocks the spawn
        // area, so the next tick ends the game.
        GameEngine engine = new GameEngine(new EnglishLangService(), 3, Lantrix.BlockSet.EXT);
        engine.tick();
        for (int col = 0; col < GameEngine.WIDTH; col++) {
            engine.cup[0][col] = new Cell('Q', 0);
        }
        engine.tick();
        assertThat(engine.state).isEqualTo(GameEngine.State.EndGame);
        // A soft drop during the grace period is ignored; after END_GAME_GRACE_MS / DELAY ticks
        // the same input is expected to lead to Exit.
        engine.handleInput(InputAction.SOFT_DROP);
        assertThat(engine.state).isEqualTo(GameEngine.State.EndGame);
        for (int i = 0; i < GameEngine.END_GAME_GRACE_MS / GameEngine.DELAY; i++) {
            engine.tick();
        }
        engine.handleInput(InputAction.SOFT_DROP);
        assertThat(engine.state).isEqualTo(GameEngine.State.Exit);
    }
}
