package link.sigma5.wordris;

/**
 * A single well cell: the letter occupying it plus its colour index.
 * An empty cell has letter {@code ' '} and colour {@code -1} (see {@link #EMPTY}).
 */
public record Cell(char letter, int colorIndex) {

    public static final Cell EMPTY = new Cell(' ', -1);

    /**
     * Emptiness depends on the letter alone: a blank letter counts as empty whatever its colour
     * index.
     */
    public boolean isEmpty() {
        return letter == ' ';
    }
}
