package link.sigma5.wordris;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The engine: owns the cup, the falling block and the rules state machine. UI-agnostic — it
 * is driven through {@link #handleInput} (intents) and {@link #tick} (game-loop pulse), and
 * exposes a {@link #getState()} snapshot for rendering.
 *
 * <p>Per-state behaviour lives in {@link #tick()}; the transition table in
 * {@link #onEvent(Event)} decides {@link #state}.
 */
public class GameEngine implements PoleService {

    /** State machine phases; see {@link #onEvent(Event)} for the transitions. */
    public enum State {
        /** Pre-roll; {@link #tick()} resets the game and fires {@code createBlock}. */
        Start,
        /** A fresh block enters at the top, collision-checked. */
        NewBlock,
        /** Block in play: step down, react to input. */
        Game,
        /** Not entered by the current transitions. */
        Check,
        /** Not entered by the current transitions. */
        Fell,
        /** Game over; {@code onExit}, or Down once the grace period has passed, leaves. */
        EndGame,
        /** Terminal; {@link #tick()} stops the game loop. */
        Exit,
        /** Highlight the found word; {@code onDropLetter} advances it. */
        BrightWord,
        /** Remove the found word and let the letters above fall. */
        DropLetters,
        /** Rising floor: shift the well up, deal a new bottom row. */
        Rise
    }

    /** Engine-internal events that drive {@link State} transitions. */
    enum Event {
        onExit,
        createBlock,
        onGame,
        onEnd,
        onStepDown,
        onSoftDrop,
        onFastDrop,
        shiftLeft,
        shiftRight,
        brightWord,
        onDropLetter,
        onClockwise,
        onCounterClockwise,
        onRise
    }

    /** Time between gravity steps without soft or fast drop. */
    public static final int DOWN_DELAY_MS = 2000;
    /** Game-loop tick length: key polling, block motion and word highlights run on this grid. */
    public static final int DELAY = 50;
    /** How long a found word is highlighted before its letters are removed. */
    public static final int SHOW_TIME = 1000;
    /** Grace period at game over before Down may exit. */
    public static final int END_GAME_GRACE_MS = 1500;
    /** Cup: 20 rows high, 10 wide. */
    static final int HEIGHT = 20;
    /** addBlock centres blocks on the literal column 5, which must change with the width. */
    static final int WIDTH = 10;
    /** Ticks between rows during soft or fast drop. */
    static final int SOFT_DROP_STEP_TICKS = 1;
    /** Ticks a soft drop stays engaged after the last Down press, bridging autorepeat gaps. */
    static final int SOFT_DROP_HOLD_TICKS = 8;
    /** Rows per tick in fast drop. */
    static final int FAST_DROP_ROWS_PER_TICK = 2;
    /** Shortest word length. */
    static final int MIN_WORD_LENGTH = 3;
    /** Colour index stamped on every cell the rising floor deposits. See {@link #riseFloor()}. */
    static final int GARBAGE_COLOR_INDEX = 8;
    /** Rising-floor rows per level. See {@link #level()}. */
    static final int ROWS_PER_LEVEL = 2;
    /** Rising floor never comes more often than this, even at high levels. */
    static final int MIN_RISE_INTERVAL = 2;
    /** Block shapes of the base set. */
    Block.BlockType[] base = {
            Block.BlockType.IType,
            Block.BlockType.LType,
            Block.BlockType.LTypeMirror,
            Block.BlockType.TWO,
            Block.BlockType.ANGLE,
            Block.BlockType.SType,
            Block.BlockType.STypeMirror
    };
    /** Block shapes of the extended set. */
    Block.BlockType[] extended = {
            Block.BlockType.IType,
            Block.BlockType.LType,
            Block.BlockType.UType,
            Block.BlockType.LTypeMirror,
            Block.BlockType.TWO,
            Block.BlockType.ANGLE,
            Block.BlockType.FULL,
            Block.BlockType.CROSS,
            Block.BlockType.ZType,
            Block.BlockType.ZTypeMirror,
            Block.BlockType.SType,
            Block.BlockType.STypeMirror,
    };

    private final LangService langService;
    private final int minLetters;
    private final Lantrix.BlockSet blockSet;
    /** Rising floor cadence at level 1. See {@link #riseInterval()}. */
    private final int startRiseInterval;

    Block block;
    State state;
    /** Sum of the scores of the highlighted words — see {@link #wordScore(int)}. */
    long score;
    Cell[][] cup;
    /**
     * Every word found this game, in discovery order (last = current prize).
     * {@link #getState()} exposes only the most recent 10 to the renderer.
     */
    List<List<LangService.Letter>> prize = new ArrayList<>();
    boolean doGame = true;
    /** Down-pulse counter (game loop) and highlight counter (bright-word, resets at 20). */
    int counter = 0, brightCounter = 0;
    /** Ticks spent in {@link State#EndGame} — gates the exit. */
    int endGameCounter = 0;
    int currentDelay = DELAY;
    /** Blocks spawned since the last rising floor — compared against {@link #riseInterval()}. */
    int blocksSinceRise = 0;
    /** Rising-floor rises this game — the level clock ({@link #level()} = 1 + rows / ROWS_PER_LEVEL). */
    int rowsRisen = 0;
    /** Soft drop engaged: {@link State#Game} steps down every tick. */
    boolean softDropping = false;
    /** Ticks left before soft drop disengages on its own. */
    int softDropTimeout = 0;
    /** Fast drop engaged: {@link State#Game} steps several rows per tick. */
    boolean fastDropping = false;
    /** Rise-row fill: {@code true} uses {@code getUniformLetter()}, {@code false} uses {@code getLetter()}. */
    boolean uniformRiseFill = true;
    /** Blocks placed this game. */
    int blocksPlaced = 0;
    /** Words completed by the rising floor this game. */
    int riseBonuses = 0;

    /**
     * The rise cadence follows the minimum word length: 3 gives 5 blocks, 4 gives 7, and anything
     * else gives 10.
     */
    public GameEngine(LangService langService, int minLetters, Lantrix.BlockSet blockSet) {
        this(langService, minLetters, blockSet, startRiseInterval(minLetters));
    }

    /** Lets the caller choose the starting rise interval. */
    GameEngine(LangService langService, int minLetters, Lantrix.BlockSet blockSet,
               int startRiseInterval) {
        this.langService = langService;
        this.minLetters = minLetters;
        this.blockSet = blockSet;
        // Start makes the first tick reset every counter and build the cup. The cup stays null
        // until then.
        this.state = State.Start;
        this.startRiseInterval = startRiseInterval;
    }

    private Block.BlockType[] getBlockList(Lantrix.BlockSet set) {
        return switch (set) {
            case BASE -> this.base;
            case EXT -> this.extended;
        };
    }

    /**
     * Events not listed for a state leave the state unchanged. In Game, each move runs its helper
     * and takes the state the helper returns; only stepDown can return something other than Game.
     */
    void onEvent(Event event) {
        System.out.println("State:" + state.toString() + " Event " + event.toString());
        state = switch (state) {
            case Start -> switch (event) {
                case createBlock       -> State.NewBlock;
                default                -> state;
            };
            case NewBlock -> switch (event) {
                case onGame            -> State.Game;
                case onEnd             -> State.EndGame;
                case onRise            -> State.Rise;  // floor beats a falling block
                default                -> state;
            };
            case Game -> switch (event) {
                case onExit            -> State.Exit;
                case onGame            -> State.Game;
                case createBlock       -> State.NewBlock;
                case onEnd             -> State.EndGame;
                case onStepDown        -> stepDown();  // may lock the block
                case onSoftDrop        -> engageSoftDrop();
                case onFastDrop        -> engageFastDrop();
                case onClockwise       -> rotateClockwise();
                case onCounterClockwise -> rotateCounterClockwise();
                case shiftLeft         -> shift(-1);
                case shiftRight        -> shift(1);
                case brightWord        -> State.BrightWord;
                case onDropLetter      -> State.DropLetters;
                default                -> state;
            };
            case EndGame -> switch (event) {
                case onExit            -> State.Exit;
                case onSoftDrop        -> canLeaveEndGame() ? State.Exit : state; // Down at game over exits once the grace period has passed
                default                -> state;
            };
            // Exit ignores every event. The next tick then clears doGame.
            case Check, Fell, Exit -> state;
            case BrightWord -> switch (event) {
                case brightWord        -> State.BrightWord;
                case onDropLetter      -> State.DropLetters;
                default                -> state;
            };
            case DropLetters -> switch (event) {
                case createBlock       -> State.NewBlock;
                case brightWord        -> State.BrightWord;
                default                -> state;
            };
            case Rise -> switch (event) {
                case brightWord        -> State.BrightWord;  // the rise completed a word
                case createBlock       -> State.NewBlock;    // floor redealt, nothing to play
                case onEnd             -> State.EndGame;     // topped out
                default                -> state;
            };
        };
    }

    private State rotateClockwise() {
        // The rotated shape is tested before the block turns, so a rotation that fits nowhere
        // changes nothing.
        tryRotate(block.getRotateClockwise(), block::rotateClockwise);
        return State.Game;
    }

    private State rotateCounterClockwise() {
        tryRotate(block.getRotateCounterClockwise(), block::rotateCounterClockwise);
        return State.Game;
    }

    /** Wall-kick: try the rotation in place, then 1- and 2-cell shifts left and right. */
    private void tryRotate(char[][] rotated, Runnable doRotate) {
        int x = block.getBx();
        int y = block.getBy();
        // Positions are tried in this order: in place, left 1, right 1, left 2, right 2. Left wins
        // a tie. The shift > 0 guard stops the in-place spot being tested twice.
        for (int shift = 0; shift <= 2; shift++) {
            if (isPossiblePosition(x - shift, y, rotated)) {
                doRotate.run();
                // The position is set after turning because the fit was checked with the rotated
                // shape at this spot.
                block.setPosition(x - shift, y);
                return;
            }
            if (shift > 0 && isPossiblePosition(x + shift, y, rotated)) {
                doRotate.run();
                block.setPosition(x + shift, y);
                return;
            }
        }
    }

    /**
     * A blocked move is ignored, and the state stays Game either way.
     */
    private State shift(int offsetX) {
        if (isPossiblePosition(block.getBx() + offsetX, block.getBy(), block.getLetters())) {
            block.setPosition(block.getBx() + offsetX, block.getBy());
        }
        return State.Game;
    }

    @Override
    public boolean isPossiblePosition(int x, int y, char[][] block) {
        // The shape must be rectangular with at least one row.
        int blockWidth = block[0].length;
        int blockHeight = block.length;
        // The whole bounding box must fit, blank corners included. For example, a 3-wide shape at
        // x = 8 fails because 8 + 3 > 10.
        if (x < 0 || x + blockWidth > WIDTH || y < 0 || y + blockHeight > HEIGHT) {
            return false;
        }
        for (int i = 0; i < blockHeight; i++) {
            for (int j = 0; j < blockWidth; j++) {
                // Only a filled shape cell over an occupied cup cell collides; blank shape cells
                // may overlap anything.
                if (!cup[i + y][j + x].isEmpty() && block[i][j] != ' ') {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes without bounds checks, so the block must sit where isPossiblePosition allowed it.
     * Blank shape cells leave the cup untouched, and every filled cell takes the block's colour.
     */
    public void fillPole(Block b) {
        int x = b.getBx();
        int y = b.getBy();
        char[][] block = b.getLetters();
        for (int i = 0; i < b.getHeight(); i++) {
            for (int j = 0; j < b.getWidth(); j++) {
                if (block[i][j] != ' ') {
                    cup[i + y][j + x] = new Cell(block[i][j], b.getColorIndex());
                }
            }
        }
    }

    private State engageSoftDrop() {
        softDropping = true;
        // Each Down press restarts the 8-tick (400 ms) hold.
        softDropTimeout = SOFT_DROP_HOLD_TICKS;
        return State.Game;
    }

    private State engageFastDrop() {
        // Fast drop has no timeout; it lasts until addBlock clears it for the next block.
        fastDropping = true;
        return State.Game;
    }

    /** One downward step: advance the block, or lock it and hand off to {@link #checkWords()}. */
    State stepDown() {
        // The block locks only when the row below is blocked, and it locks in this same call, so a
        // lock costs no extra tick.
        if (isPossiblePosition(block.getBx(), block.getBy() + 1, block.getLetters())) {
            block.setPosition(block.getBx(), block.getBy() + 1);
            return State.Game;
        }
        // The block's cells are written into the cup before the word search runs, so the search
        // sees them.
        fillPole(block);
        return checkWords() ? State.BrightWord : State.NewBlock;
    }

    /**
     * Asks the language service for the words in the cup and records the longest one in
     * {@link #prize}. Returns {@code true} if a word was found, {@code false} otherwise.
     */
    boolean checkWords() {
        // Only one word is taken per check. Any others still in the cup are found again after its
        // letters drop.
        List<List<LangService.Letter>> words = langService.variants(cupToChars(), minLetters);
        Optional<List<LangService.Letter>> option = words.stream()
                .reduce((prev, curr) -> prev.size() > curr.size() ? prev : curr);
        // On a tie the later word in the list is kept, since prev wins only when strictly longer.
        // An empty list leaves prize untouched.
        if (option.isPresent()) {
            prize.add(option.get());
            return true;
        }
        return false;
    }

    char[][] cupToChars() {
        // Copies letters only; colour indices are not passed to the language service.
        char[][] present = new char[getHeight()][getWidth()];
        for (int i = 0; i < getHeight(); i++) {
            for (int j = 0; j < getWidth(); j++) {
                present[i][j] = cup[i][j].letter();
            }
        }
        return present;
    }

    int getHeight() {
        // Before the first Start tick the cup is null, so both dimensions read 0.
        return cup == null ? 0 : cup.length;
    }

    int getWidth() {
        if (getHeight() == 0) {
            return 0;
        }
        return cup[0].length;
    }

    void dropLetters(List<LangService.Letter> word) {
        // The word's cells are blanked first so the compaction below treats them as gaps.
        word.forEach(l -> cup[l.row()][l.col()] = Cell.EMPTY);
        for (int col = 0; col < getWidth(); col++) {
            // In each column, non-empty cells slide down and keep their order. Columns settle
            // independently, not as whole blocks. blankPointer is the next row to fill and never
            // rises above the row being read, so no unread cell is overwritten. For example,
            // bottom-up X, gap, Y becomes X, Y, gap.
            int blankPointer = getHeight() - 1;
            for (int row = getHeight() - 1; row >= 0; row--) {
                Cell cell = cup[row][col];
                if (cell.isEmpty()) {
                    continue;
                }
                cup[blankPointer--][col] = cell;
            }
            while (blankPointer >= 0) {
                cup[blankPointer--][col] = Cell.EMPTY;
            }
        }
    }

    /**
     * Rising floor: shift every row up one and write a fresh bottom row of letters.
     * Fails if the top row is not empty. Does not spawn a block.
     *
     * @return {@code true} if the floor rose, {@code false} = top-out (game over)
     */
    boolean riseFloor() {
        // The top row is checked before anything moves, because the shift would push row 0 out of
        // the cup.
        for (int col = 0; col < WIDTH; col++) {
            if (!cup[0][col].isEmpty()) {
                return false;
            }
        }
        for (int row = 0; row < HEIGHT - 1; row++) {
            // Row arrays move up by reference, and the old top row, which is all empty, is
            // dropped.
            cup[row] = cup[row + 1];
        }
        // A fresh array is needed; otherwise the bottom row would share its array with the row
        // above.
        cup[HEIGHT - 1] = new Cell[WIDTH];
        for (int col = 0; col < WIDTH; col++) {
            char letter = uniformRiseFill
                    ? langService.getUniformLetter()
                    : langService.getLetter();
            cup[HEIGHT - 1][col] = new Cell(letter, GARBAGE_COLOR_INDEX);
        }
        rowsRisen++;
        blocksSinceRise = 0; // new row, fresh cadence
        return true;
    }

    void initCup() {
        cup = new Cell[HEIGHT][WIDTH];
        for (int i = 0; i < HEIGHT; i++) {
            for (int j = 0; j < WIDTH; j++) {
                cup[i][j] = Cell.EMPTY;
            }
        }
    }

    boolean addBlock() {
        // A fresh block never inherits a drop from the previous piece: otherwise Down held
        // across the lock instantly drops the new block.
        softDropping = false;
        softDropTimeout = 0;
        fastDropping = false;
        block = Block.createBlock(langService, getBlockList(blockSet));
        // Centred on column 5: width 2 or 3 starts at x = 4, and width 4 starts at x = 3.
        block.setPosition(5 - block.getWidth() / 2, 0);
        // False means the spawn area is already occupied, which leads to EndGame.
        return isPossiblePosition(block.getBx(), block.getBy(), block.getLetters());
    }

    List<LangService.Letter> getLastWord() {
        // Throws on an empty prize. BrightWord and DropLetters are reached only after checkWords
        // has added a word.
        return prize.get(prize.size() - 1);
    }

    public long wordScore(int wordLength) {
        return langService.score(wordLength);
    }

    /**
     * 6 points for a three-letter word, tripling per letter — 18, 54, 162, ...
     */
    static long baseWordScore(int wordLength) {
        // Every length of 3 or less gives 6.
        long score = 6;
        for (int i = 3; i < wordLength; i++) {
            score *= 3;
        }
        return score;
    }

    /**
     * Start cadence of the rising floor: blocks per floor row at level 1.
     */
    static int startRiseInterval(int minLetters) {
        return switch (minLetters) {
            case 3 -> 5; // small words: 5 blocks per floor row
            case 4 -> 7; // big words: 7 blocks per floor row
            default -> 10;
        };
    }

    /**
     * Current level: {@value #ROWS_PER_LEVEL} rising-floor rises per level, start level 1.
     */
    public int level() {
        // Integer division: 0 or 1 rises is level 1, 2 or 3 rises is level 2.
        return 1 + rowsRisen / ROWS_PER_LEVEL;
    }

    /** Blocks between rising-floor rows at the current level: one fewer per level, down to {@value #MIN_RISE_INTERVAL}. */
    public int riseInterval() {
        // With a start of 5, level 1 gives 5, level 4 gives 2, and every later level stays at 2.
        return Math.max(MIN_RISE_INTERVAL, startRiseInterval - (level() - 1));
    }

    /**
     * Blocks until the next rising-floor row (see {@link GameState#blocksUntilRise()}).
     */
    public int blocksUntilRise() {
        // Clamped so the count never shows below 0.
        return Math.max(0, riseInterval() - blocksSinceRise);
    }

    /**
     * Whether the rising floor is due before the next block.
     */
    boolean isRiseDue() {
        // The counter rises once per spawned block. With an interval of 5, the floor rises after
        // every fifth block.
        return blocksSinceRise >= riseInterval();
    }

    String getWord(List<LangService.Letter> letters) {
        StringBuilder sb = new StringBuilder();
        letters.forEach(l -> sb.append(l.letter()));
        return sb.toString();
    }

    /**
     * Translates a {@link InputAction} into the right internal {@link Event} and
     * dispatches it.
     */
    public void handleInput(InputAction action) {
        switch (action) {
            case LEFT -> onEvent(Event.shiftLeft);
            case RIGHT -> onEvent(Event.shiftRight);
            case ROTATE_CW -> onEvent(Event.onClockwise);
            case ROTATE_CCW -> onEvent(Event.onCounterClockwise);
            case SOFT_DROP -> onEvent(Event.onSoftDrop);
            // Handled here rather than through onEvent, so releasing Down clears soft drop in any
            // state.
            case SOFT_DROP_OFF -> { softDropping = false; softDropTimeout = 0; }
            case FAST_DROP -> onEvent(Event.onFastDrop);
            case EXIT -> onEvent(Event.onExit);
            default -> { }
        }
    }

    /**
     * One tick of the main loop: does whatever the current {@link State} does, then
     * advances the gravity counter. Once {@link #doGame} flips false
     * {@link #isRunning()} returns false.
     *
     * @return the delay in ms the caller should sleep until the next tick
     */
    public int tick() {
        switch (state) {
            case Start:
                // A new game starts from zeroed counters and an empty prize list.
                score = 0;
                rowsRisen = 0;
                blocksSinceRise = 0;
                blocksPlaced = 0;
                riseBonuses = 0;
                endGameCounter = 0;
                counter = 0;
                brightCounter = 0;
                prize.clear();
                initCup();
                // onLevel runs before the first block, so the language service starts at level 1.
                langService.onLevel(level());
                onEvent(Event.createBlock);
                break;
            case NewBlock:
                // A due rise takes priority over spawning. After the rise, createBlock returns
                // here with blocksSinceRise at 0.
                if (isRiseDue()) {
                    onEvent(Event.onRise);
                    break;
                }
                if (addBlock()) {
                    // Only blocks that actually spawned count toward the rise cadence.
                    blocksPlaced++;
                    blocksSinceRise++;
                    onEvent(Event.onGame);
                } else {
                    onEvent(Event.onEnd);
                }
                break;
            case Game:
                // The hold counts down once per Game tick. Reaching 0 ends the soft drop unless
                // another Down press has reset it.
                if (softDropTimeout > 0 && --softDropTimeout == 0) {
                    softDropping = false;
                }
                // Without a drop the pulse is 2000 / 50 = 40 ticks, one row per 2 s. With either
                // drop it is 1 tick.
                int pulse = softDropping || fastDropping
                        ? SOFT_DROP_STEP_TICKS
                        : DOWN_DELAY_MS / DELAY;
                // counter also grows in every other state and resets only on a step, so a new
                // block may step on its very first Game tick.
                if (counter >= pulse) {
                    counter = 0;
                    onEvent(Event.onStepDown);
                    // Fast drop: extra immediate steps per tick, still cell-by-cell.
                    // A lock flips state out of Game and ends the burst.
                    for (int i = 1; fastDropping && i < FAST_DROP_ROWS_PER_TICK && state == State.Game; i++) {
                        onEvent(Event.onStepDown);
                    }
                }
                break;
            case Exit:
                doGame = false;
                break;
            case EndGame:
                endGameCounter++;
                break;
            case BrightWord:
                // Score the word once, at highlight start, so words completed by the
                // rising floor score too.
                if (brightCounter == 0) {
                    score += wordScore(getLastWord().size());
                }
                // SHOW_TIME / DELAY = 20 ticks, about 1 s. Resetting to 0 re-arms scoring for the
                // next word.
                if (++brightCounter >= SHOW_TIME / DELAY) {
                    brightCounter = 0;
                    onEvent(Event.onDropLetter);
                }
                break;
            case DropLetters:
                // Letters settling after a removal can form a new word, which chains into another
                // highlight before the next block.
                dropLetters(getLastWord());
                onEvent(checkWords() ? Event.brightWord : Event.createBlock);
                break;
            case Rise:
                if (!riseFloor()) {
                    onEvent(Event.onEnd); // topped out
                    break;
                }
                langService.onLevel(level()); // the rise may have changed the level
                if (checkWords()) {
                    riseBonuses++; // completed words score via wordScore once highlighted
                    onEvent(Event.brightWord);
                } else {
                    onEvent(Event.createBlock);
                }
                break;
        }
        counter++;
        return DELAY;
    }

    /** Whether the game-over grace period has passed. */
    boolean canLeaveEndGame() {
        // 1500 / 50 = 30 ticks spent in EndGame.
        return endGameCounter >= END_GAME_GRACE_MS / DELAY;
    }

    public boolean isRunning() {
        return doGame;
    }

    /**
     * Snapshot of the engine's current state for the UI to render. See
     * {@link GameState} for what each field means.
     *
     * <p>The cup rows are cloned so no live reference is handed out. Highlighted cells come
     * from the most-recent prize word's letter list — populated only while the engine is in
     * {@link State#BrightWord}; otherwise empty.
     */
    public GameState getState() {
        List<int[]> bright = new ArrayList<>();
        // The prize check keeps getLastWord from failing on an empty list.
        if (state == State.BrightWord && !prize.isEmpty()) {
            for (LangService.Letter l : getLastWord()) {
                bright.add(new int[]{l.row(), l.col()});
            }
        }
        // Most recent first, capped at 10.
        List<GameState.FoundWord> found = new ArrayList<>();
        for (int i = 0; i < Math.min(10, prize.size()); i++) {
            List<LangService.Letter> word = prize.get(prize.size() - 1 - i);
            // Scores are recomputed from word length through the language service; they are not
            // stored.
            found.add(new GameState.FoundWord(getWord(word), wordScore(word.size())));
        }
        // The falling block is only exposed during Game.
        GameState.BlockState fallingBlock = null;
        if (block != null && state == State.Game) {
            fallingBlock = new GameState.BlockState(
                    block.getBx(), block.getBy(), block.getLetters(), block.getColorIndex());
        }
        Cell[][] cupCopy = null;
        if (cup != null) {
            cupCopy = new Cell[cup.length][];
            for (int i = 0; i < cup.length; i++) {
                // Row arrays are copied so the renderer cannot alter the cup. The Cell objects
                // themselves are shared, since a record's fields cannot be reassigned.
                cupCopy[i] = cup[i].clone();
            }
        }
        return new GameState(cupCopy, fallingBlock, score, state.name(),
                found, bright, level(), blocksUntilRise());
    }
}
