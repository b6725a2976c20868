package link.sigma5.wordris;

import java.util.Random;

/**
 * The falling block: a shape whose cells hold letters, its position in the cup and its colour.
 */
public class Block {

    /** Block shapes: {@code X} is a cell, rows top to bottom with {@code /} between them. */
    enum BlockType {
        IType("XXXX"),
        LType("X  /XXX"),
        LTypeMirror("  X/XXX"),
        TWO("XX"),
        ANGLE("X /XX"),
        SType(" XX/XX "),
        STypeMirror("XX / XX"),
        UType("X X/XXX"),
        FULL("XX/XX"),
        CROSS(" X /XXX/ X "),
        ZType("XX / X / XX"),
        ZTypeMirror(" XX/ X /XX ");

        private final String[] rows;

        BlockType(String shape) {
            this.rows = shape.split("/");
        }
    }

    private static final Random RND = new Random();

    private char[][] letters;
    private final int colorIndex;
    private int bx, by;

    private Block(char[][] letters, int colorIndex) {
        this.letters = letters;
        this.colorIndex = colorIndex;
    }

    /** A block of a random type of {@code types}, its cells lettered row by row. */
    static Block createBlock(LangService langService, BlockType[] types) {
        BlockType type = types[RND.nextInt(types.length)];
        char[][] letters = new char[type.rows.length][type.rows[0].length()];
        for (int i = 0; i < letters.length; i++) {
            for (int j = 0; j < letters[i].length; j++) {
                letters[i][j] = type.rows[i].charAt(j) == 'X' ? langService.getLetter() : ' ';
            }
        }
        return new Block(letters, type.ordinal() % GameEngine.GARBAGE_COLOR_INDEX);
    }

    public int getBx() {
        return bx;
    }

    public int getBy() {
        return by;
    }

    /** Moves the top-left corner to column {@code x}, row {@code y}. */
    public void setPosition(int x, int y) {
        this.bx = x;
        this.by = y;
    }

    public char[][] getLetters() {
        return letters;
    }

    public int getWidth() {
        return letters[0].length;
    }

    public int getHeight() {
        return letters.length;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /** The grid turned a quarter clockwise; the block itself is unchanged. */
    public char[][] getRotateClockwise() {
        char[][] rotated = new char[getWidth()][getHeight()];
        for (int i = 0; i < getHeight(); i++) {
            for (int j = 0; j < getWidth(); j++) {
                rotated[j][getHeight() - 1 - i] = letters[i][j];
            }
        }
        return rotated;
    }

    /** The grid turned a quarter counter-clockwise; the block itself is unchanged. */
    public char[][] getRotateCounterClockwise() {
        char[][] rotated = new char[getWidth()][getHeight()];
        for (int i = 0; i < getHeight(); i++) {
            for (int j = 0; j < getWidth(); j++) {
                rotated[getWidth() - 1 - j][i] = letters[i][j];
            }
        }
        return rotated;
    }

    public void rotateClockwise() {
        letters = getRotateClockwise();
    }

    public void rotateCounterClockwise() {
        letters = getRotateCounterClockwise();
    }
}
