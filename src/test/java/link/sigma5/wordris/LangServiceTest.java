/*
 * Checks LangService through its factory and a subclass: variants finding dictionary words along
 * rows and down columns, one short word from each language's list, the range of dealt letters, and
 * the colour service's groups, levels and score. Helpers write text into a well of the engine's
 * size filled with spaces, since variants treats a space as a gap.
 */
package link.sigma5.wordris;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LangServiceTest {

    /** A blank well with {@code text} written from (row, col), across or down. */
    private static char[][] well(int row, int col, boolean down, String text) {
        char[][] pole = new char[GameEngine.HEIGHT][GameEngine.WIDTH];
        // A new char array holds '\0', not ' ', and findWords stops only at ' ', so every cell is
        // set to a space first.
        Arrays.stream(pole).forEach(r -> Arrays.fill(r, ' '));
        return write(pole, row, col, down, text);
    }

    private static char[][] write(char[][] pole, int row, int col, boolean down, String text) {
        for (int i = 0; i < text.length(); i++) {
            // Across, the column advances; down, the row does, e.g. "AND" down from (0, 9) fills
            // (0, 9), (1, 9) and (2, 9).
            pole[down ? row + i : row][down ? col : col + i] = text.charAt(i);
        }
        return pole;
    }

    private static List<String> words(Lantrix.Lang lang, char[][] pole) {
        // Minimum length 3; the letters of each found word are joined back into a string.
        return LangService.create(lang).variants(pole, 3).stream()
                .map(word -> word.stream().map(l -> String.valueOf(l.letter())).reduce("", String::concat))
                .toList();
    }

    @Test
    void variantsReadRowsAndColumnsAndStopAtBlanks() {
        // Row 19 gives THE from column 3, column 9 gives AND, and "TH E" is split by its blank
        // into no word; rows are scanned before columns, so index 0 is THE with its cell
        // positions.
        char[][] pole = well(19, 2, false, "XTHEX");
        write(pole, 0, 9, true, "AND");
        write(pole, 10, 0, false, "TH E");
        assertThat(words(Lantrix.Lang.ENG, pole)).containsExactlyInAnyOrder("THE", "AND");
        List<LangService.Letter> the = LangService.create(Lantrix.Lang.ENG).variants(pole, 3).get(0);
        assertThat(the).containsExactly(new LangService.Letter(19, 3, 'T'),
                new LangService.Letter(19, 4, 'H'), new LangService.Letter(19, 5, 'E'));
    }

    @Test
    void eachLanguageFindsWordsOfItsLists() {
        assertThat(words(Lantrix.Lang.ENG, well(5, 0, false, "BOOKS"))).contains("BOOKS");
        assertThat(words(Lantrix.Lang.FRA, well(5, 0, false, "ETE"))).contains("ETE");
        assertThat(words(Lantrix.Lang.RUS, well(5, 0, true, "ЧТО"))).contains("ЧТО");
    }

    @Test
    void lettersStayInTheLanguageAndFloorRowsOfSymbolGamesHoldTheirSymbols() {
        LangService english = LangService.create(Lantrix.Lang.ENG);
        LangService blocks = LangService.create(Lantrix.Lang.BLOCK);
        LangService colours = LangService.create(Lantrix.Lang.COLOR);
        for (int i = 0; i < 200; i++) {
            // Two hundred draws per service: English letters stay in A to Z by either method,
            // BLOCK uniform draws are among its five symbols, and colour uniform draws are in A to
            // D.
            assertThat(english.getLetter()).isBetween('A', 'Z');
            assertThat(english.getUniformLetter()).isBetween('A', 'Z');
            assertThat("#$@*+").contains(String.valueOf(blocks.getUniformLetter()));
            assertThat(colours.getUniformLetter()).isBetween('A', 'D');
        }
    }

    @Test
    void colourGroupsOfFiveClearAndColoursWidenWithTheLevel() {
        ColorLangService colours = new ColorLangService();
        // Five A's form the one group of five; the four B's fall short of the minimum of 5.
        List<List<LangService.Letter>> groups = colours.variants(well(19, 0, false, "AAAAABBBB"), 5);
        assertThat(groups).singleElement().satisfies(group -> assertThat(group).hasSize(5));
        // After level 3, six colours are in play, and a group of 5 scores 50.
        colours.onLevel(3);
        assertThat(colours.colorsInPlay()).isEqualTo(6);
        assertThat(colours.score(5)).isEqualTo(50);
    }
}
