/*
 * French rules: letters A to Z with Y counted as a vowel, one word list, twenty common letter
 * pairs, and a step that folds accented list entries onto the plain alphabet.
 */
package link.sigma5.wordris;

import java.text.Normalizer;

public class FrenchLangService extends LangService {

    // French bigrams.
    private static final String[][] BIGRAMS = {
            {"E","S"}, {"L","E"}, {"D","E"}, {"E","N"}, {"R","E"},
            {"N","T"}, {"O","N"}, {"E","R"}, {"T","E"}, {"A","N"},
            {"S","E"}, {"I","N"}, {"O","U"}, {"A","I"}, {"I","T"},
            {"E","T"}, {"L","A"}, {"I","S"}, {"A","R"}, {"U","R"}
    };

    @Override
    protected String getDictionaryFileName(){
        return "dictionary_fr.lst";
    }

    @Override
    protected char getLetterFrom() {return 'A';}

    @Override
    protected char getLetterTo() {return 'Z';}

    @Override
    protected String getVowels() {return "AEIOUY";}

    @Override
    protected String[][] getBigramTable() {return BIGRAMS;}

    /**
     * Upper-cases the word and strips combining marks via NFD, so accented
     * dictionary entries match the plain letters A..Z.
     */
    @Override
    protected String normalizeDictionaryWord(String w) {
        String s = w.toUpperCase();
        // NFD splits "É" into "E" plus a combining acute accent, and "Ç" into "C" plus a cedilla.
        // Removing every \p{M} mark then turns "ÉTÉ" into "ETE" and "GARÇON" into "GARCON".
        return Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }
}
