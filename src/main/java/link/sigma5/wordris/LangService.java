package link.sigma5.wordris;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * A language of the game: its dictionary, the letters that blocks are dealt and how found
 * words score.
 */
public abstract class LangService {

    /** One cell of a found word. */
    public record Letter(int row, int col, char letter) {}

    protected Set<String> dictionary = new HashSet<>();
    protected Random rnd = new Random();
    /** The letter drawn last; {@link #getLetter()} leans on its bigrams. */
    private Character previousLetter;

    protected LangService() {
        loadDictionary(getDictionaryFileName());
        for (String name : getExtraDictionaryFileNames()) {
            loadDictionary(name);
        }
    }

    public static LangService create(Lantrix.Lang lang) {
        return switch (lang) {
            case ENG -> new EnglishLangService();
            case FRA -> new FrenchLangService();
            case RUS -> new RussianLangService();
            case BLOCK -> new BlockLangService();
            case COLOR -> new ColorLangService();
        };
    }

    protected abstract String getDictionaryFileName();

    protected String[] getExtraDictionaryFileNames() {
        return new String[0];
    }

    protected abstract char getLetterFrom();

    protected abstract char getLetterTo();

    protected abstract String getVowels();

    protected abstract String[][] getBigramTable();

    protected String normalizeDictionaryWord(String w) {
        return w.toUpperCase();
    }

    /** Reads a classpath word list, one word a line; a null name loads nothing. */
    private void loadDictionary(String name) {
        if (name == null) {
            return;
        }
        InputStream in = LangService.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("Missing dictionary " + name);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.lines().map(String::trim).filter(w -> !w.isEmpty())
                    .forEach(w -> dictionary.add(normalizeDictionaryWord(w)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Every dictionary word of at least {@code minLetters} letters in the well, read left to
     * right along a row or top to bottom down a column. A blank cell splits words.
     */
    public List<List<Letter>> variants(char[][] pole, int minLetters) {
        List<List<Letter>> words = new ArrayList<>();
        int rows = pole.length;
        int cols = rows > 0 ? pole[0].length : 0;
        for (int r = 0; r < rows; r++) {
            List<Letter> line = new ArrayList<>();
            for (int c = 0; c < cols; c++) {
                line.add(new Letter(r, c, pole[r][c]));
            }
            findWords(line, minLetters, words);
        }
        for (int c = 0; c < cols; c++) {
            List<Letter> line = new ArrayList<>();
            for (int r = 0; r < rows; r++) {
                line.add(new Letter(r, c, pole[r][c]));
            }
            findWords(line, minLetters, words);
        }
        return words;
    }

    /** Adds each dictionary word that stands in the line without crossing a blank. */
    private void findWords(List<Letter> line, int minLetters, List<List<Letter>> words) {
        for (int start = 0; start < line.size(); start++) {
            StringBuilder word = new StringBuilder();
            for (int end = start; end < line.size() && line.get(end).letter() != ' '; end++) {
                word.append(line.get(end).letter());
                if (word.length() >= minLetters && dictionary.contains(word.toString())) {
                    words.add(List.copyOf(line.subList(start, end + 1)));
                }
            }
        }
    }

    /**
     * The letter of the next block cell: a vowel one draw in three, a bigram's second letter
     * after the previous letter one in three, otherwise any letter of the range.
     */
    public Character getLetter() {
        char letter = switch (rnd.nextInt(3)) {
            case 0 -> getVowels().charAt(rnd.nextInt(getVowels().length()));
            case 1 -> bigramFollower();
            default -> getUniformLetter();
        };
        previousLetter = letter;
        return letter;
    }

    /** The second letter of a bigram that begins with the previous letter, or any letter. */
    private char bigramFollower() {
        List<String[]> bigrams = new ArrayList<>();
        for (String[] bigram : getBigramTable()) {
            if (previousLetter != null && bigram[0].charAt(0) == previousLetter) {
                bigrams.add(bigram);
            }
        }
        if (bigrams.isEmpty()) {
            return getUniformLetter();
        }
        return bigrams.get(rnd.nextInt(bigrams.size()))[1].charAt(0);
    }

    /** Every letter of the range equally likely; a service with no range deals its own letters. */
    public Character getUniformLetter() {
        if (getLetterTo() == 0) {
            return getLetter();
        }
        return (char) (getLetterFrom() + rnd.nextInt(getLetterTo() - getLetterFrom() + 1));
    }

    public long score(int length) {
        return GameEngine.baseWordScore(length);
    }

    public void onLevel(int level) {
    }
}
