/*
 * English rules for the language service: letters A to Z, vowels AEIOU, a main word list plus an
 * extra list of plurals, and twenty common letter pairs.
 */
package link.sigma5.wordris;

public class EnglishLangService extends LangService{

    /**
     * Five rows of four pairs; each pair holds two single upper-case letters inside the A to Z
     * range.
     */
    private static final String[][] BIGRAMS = {
            {"T","H"}, {"H","E"}, {"I","N"}, {"E","R"}, {"A","N"},
            {"R","E"}, {"O","N"}, {"A","T"}, {"E","N"}, {"S","T"},
            {"O","R"}, {"I","T"}, {"I","S"}, {"A","L"}, {"A","R"},
            {"E","D"}, {"E","S"}, {"T","E"}, {"N","D"}, {"O","F"}
    };

    @Override
    protected String getDictionaryFileName(){
        return "5000_en.lst";
    }

    @Override
    protected String[] getExtraDictionaryFileNames() {
        return new String[]{"plurals_en.lst"};
    }

    @Override
    protected char getLetterFrom() {return 'A';}

    @Override
    protected char getLetterTo() {return 'Z';}

    @Override
    protected String getVowels() {return "AEIOU";}

    @Override
    protected String[][] getBigramTable() {return BIGRAMS;}
}
